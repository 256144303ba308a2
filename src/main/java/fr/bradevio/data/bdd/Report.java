package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import transpo.system.TimsLogger;

/**
 * A stored report definition: translation id, name, class to run (NONE: the base report, which
 * runs the stored query).
 */
public class Report extends MainElement {

    public static final String table = "t_rapport";
    private String customizedName;
    private String classToLoad;
    private String query;

    public Report() {
    }

    /**
     * Loads the report of a translation id; an unknown id leaves the report empty.
     */
    public void loadByTranslationId(String translationId) {
        // Only the first row of the id is read. On a miss or an SQL error the fields keep the
        // values they had, which are null on a new report.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT NOM, CLASSE, REQUETE FROM " + table + " WHERE TRANSLATION_ID = ?")) {
            stm.setString(1, translationId);
            ResultSet rs = stm.executeQuery();
            if (rs.next()) {
                customizedName = rs.getString("NOM");
                classToLoad = rs.getString("CLASSE");
                query = rs.getString("REQUETE");
            } else TimsLogger.warn("#Report.loadByTranslationId# no report " + translationId);
        } catch (SQLException ex) {
            // The error is only logged, so callers cannot tell it apart from an unknown id.
            TimsLogger.warn("#Report.loadByTranslationId# " + ex);
        }
    }

    public String getCustomizedName() {
        return customizedName;
    }

    public String getClassToLoad() {
        return classToLoad;
    }

    public String getQuery() {
        return query;
    }
}
