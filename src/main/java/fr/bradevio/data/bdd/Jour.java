/*
 * Holds one driver's day as a fixed array of column values in the order of COLUMNS, built from
 * cumulated minutes, times, km, flags and activities. The constructor stamps each activity with
 * the driver and day and joins their encodings with "|", and read reverses this from a result row.
 * The same array is written either directly by insert or as a tab-separated line by getSQLInsert,
 * so both rely on values and COLUMNS keeping the same order.
 */
package fr.bradevio.data.bdd;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * A driver's day (t_jour): cumulated minutes per activity type, start, end, night minutes, km and
 * its merged activities, stored encoded in ACTIVITES ("|" between activities).
 */
public class Jour extends MainElement {

    public static final String table = "t_jour";
    /** Columns of getSQLInsert's line, in its order. */
    public static final String COLUMNS = "CLE_CONDUCTEUR, DATE_JOUR, CUMUL_1, CUMUL_2, CUMUL_3, CUMUL_4, CUMUL_5, CUMUL_7, CUMUL_AUTRE, CUMUL_JOUR, HEURE_DEBUT, HEURE_FIN, HEURES_NUIT, KM, ETAT, EXPORTE, ACTIVITES, COMMENTAIRE, CLE_UTILISATEUR, NOM_SOURCE, SAISIE_MANUELLE";
    /**
     * Twenty-one values matching COLUMNS one for one; booleans are stored as 1 or 0.
     */
    private final Object[] values;
    private final Vector<ActiviteConducteur> activity;
    private final int km;
    private final String sourceName;

    public Jour(int id, int cleConducteur, String dateJour, int cumul1, int cumul2, int cumul3, int cumul4, int cumul5, int cumul7, int cumulOther, int cumulJ, int heureDebut, int heureFin, int heuresNuit, int km, int etat, boolean exporte, Vector<ActiviteConducteur> activity, String comment, int userCle, String sourceName, boolean manualInput) {
        this.activity = activity;
        this.km = km;
        this.sourceName = sourceName;
        StringBuilder codes = new StringBuilder();
        for (ActiviteConducteur a : activity) {
            // The activities passed in are changed in place to carry this day's driver and date.
            a.cleConducteur = cleConducteur;
            a.dateJour = dateJour;
            // The separator goes only between codes: three activities give "a|b|c", with none at
            // either end.
            codes.append(codes.length() == 0 ? "" : "|").append(a.encode());
        }
        values = new Object[] {cleConducteur, dateJour, cumul1, cumul2, cumul3, cumul4, cumul5, cumul7, cumulOther, cumulJ, heureDebut, heureFin, heuresNuit, km, etat, exporte ? 1 : 0, codes.toString(), comment, userCle, sourceName, manualInput ? 1 : 0};
    }

    /**
     * The day of a t_jour row read with COLUMNS, its activities decoded.
     */
    public static Jour read(ResultSet rs) throws SQLException {
        Vector<ActiviteConducteur> activity = new Vector<>();
        String codes = rs.getString("ACTIVITES");
        // A null or empty ACTIVITES yields no activity; the pipe is escaped because split takes a
        // regular expression.
        if (codes != null && !codes.isEmpty()) for (String code : codes.split("\\|")) activity.add(ActiviteConducteur.decode(code));
        return new Jour(0, rs.getInt("CLE_CONDUCTEUR"), rs.getString("DATE_JOUR"), rs.getInt("CUMUL_1"), rs.getInt("CUMUL_2"), rs.getInt("CUMUL_3"), rs.getInt("CUMUL_4"), rs.getInt("CUMUL_5"), rs.getInt("CUMUL_7"), rs.getInt("CUMUL_AUTRE"), rs.getInt("CUMUL_JOUR"), rs.getInt("HEURE_DEBUT"), rs.getInt("HEURE_FIN"), rs.getInt("HEURES_NUIT"), rs.getInt("KM"), rs.getInt("ETAT"), rs.getBoolean("EXPORTE"), activity, rs.getString("COMMENTAIRE"), rs.getInt("CLE_UTILISATEUR"), rs.getString("NOM_SOURCE"), rs.getBoolean("SAISIE_MANUELLE"));
    }

    public Vector<ActiviteConducteur> getActivity() {
        return activity;
    }

    public int getKm() {
        return km;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void insert() {
        try {
            // One placeholder per value: "?" followed by twenty ",?" for the 21 columns.
            statement = getConnection().prepareStatement("INSERT INTO " + table + " (" + COLUMNS + ") VALUES (?" + ",?".repeat(values.length - 1) + ")");
            for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
            statement.executeUpdate();
            statement.close();
        } catch (SQLException ex) {
            TimsLogger.warn("#Jour.insert# " + ex);
        }
    }

    /**
     * The day as one tab-separated line of the days file (COLUMNS), in LOAD DATA's escaping.
     */
    public String getSQLInsert() {
        StringBuilder line = new StringBuilder();
        for (Object v : values) {
            if (line.length() > 0) line.append('\t');
            // Backslashes are doubled first so that the escapes added next are not doubled again;
            // a null becomes \N. Example: a comment "a", tab, "b" is written as a, backslash, t,
            // b.
            line.append(v == null ? "\\N" : v.toString().replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
        }
        return line.toString();
    }
}
