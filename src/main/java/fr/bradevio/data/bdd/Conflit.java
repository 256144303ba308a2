/*
 * Reads driver-day conflicts from t_conflit, joined with the driver and the agency, and settles
 * each one. A loaded conflict's driver key and day string key both its saved versions, which
 * getActivities reads, while its own key identifies the t_conflit row. delete keeps the stored day
 * by removing the conflict and both versions. replaceDay first rebuilds the day from the analysed
 * version through a temporary file and then ends with delete.
 */
package fr.bradevio.data.bdd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.GestionChevauchement;

/**
 * A conflict of a driver's day (t_conflit): the stored and the analysed versions of the day are
 * kept in t_activite_conflit_base and t_activite_conflit_analyse until it is settled.
 */
public class Conflit extends MainElement {

    public static final String table = "t_conflit";
    private final int cleConflit;
    private final int cleConducteur;
    private final String dateConflit;
    private final int kmAnalyse;
    private final int kmBase;
    private final String nomConducteur;
    private final String prenomConducteur;
    /**
     * Agency description, empty when the driver has no agency because of the LEFT JOIN and
     * COALESCE.
     */
    private final String agence;

    private Conflit(ResultSet rs) throws SQLException {
        cleConflit = rs.getInt("CLE_CONFLIT");
        cleConducteur = rs.getInt("CLE_CONDUCTEUR");
        dateConflit = rs.getString("DATE_JOUR");
        kmAnalyse = rs.getInt("KM_ANALYSE");
        kmBase = rs.getInt("KM_BASE");
        nomConducteur = rs.getString("NOM");
        prenomConducteur = rs.getString("PRENOM");
        agence = rs.getString("DESCRIPTION");
    }

    /**
     * The conflicts matching a condition (on t_conflit c, t_conducteur d), by day and driver;
     * each parameter is bound in order.
     */
    public static Vector<Conflit> load(String where, Object... params) {
        Vector<Conflit> toReturn = new Vector<>();
        // The condition is appended after WHERE 1=1, so a non-empty one must begin with " AND"; an
        // empty string loads every conflict.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT c.CLE_CONFLIT, c.CLE_CONDUCTEUR, c.DATE_JOUR, c.KM_ANALYSE, c.KM_BASE, d.NOM, d.PRENOM, COALESCE(a.DESCRIPTION, '') AS DESCRIPTION FROM "
                + table + " c JOIN t_conducteur d ON d.CLE_CONDUCTEUR = c.CLE_CONDUCTEUR LEFT JOIN t_agence a ON a.CLE_AGENCE = d.CLE_AGENCE WHERE 1=1" + where + " ORDER BY c.DATE_JOUR, d.NOM, d.PRENOM, c.CLE_CONFLIT")) {
            // Parameters are bound from index 1 in the order given, so their count must match the
            // placeholders in the condition.
            for (int i = 0; i < params.length; i++) stm.setObject(i + 1, params[i]);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new Conflit(rs));
        } catch (SQLException ex) {
            // On an SQL error it is logged and the rows read until then are returned, possibly
            // none.
            TimsLogger.warn("#Conflit.load# " + ex);
        }
        return toReturn;
    }

    /**
     * The saved activities of one version: "t_activite_conflit_base" (stored) or
     * "t_activite_conflit_analyse" (analysed), by start.
     */
    public Vector<ActiviteConducteur> getActivities(String versionTable) {
        Vector<ActiviteConducteur> toReturn = new Vector<>();
        // The table name is concatenated into the query, so it must be one of the two version
        // tables; the activity key orders activities with the same start.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT CLE_TYPE, HEURE_DEBUT, HEURE_FIN, LECTEUR, ETAT_CONDUITE, ETAT_CARTE, TYPE_SOURCE, NOM_SOURCE FROM "
                + versionTable + " WHERE CLE_CONDUCTEUR = ? AND DATE_JOUR = ? ORDER BY HEURE_DEBUT, CLE_ACTIVITE")) {
            stm.setInt(1, cleConducteur);
            stm.setString(2, dateConflit);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new ActiviteConducteur(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8)));
        } catch (SQLException ex) {
            TimsLogger.warn("#Conflit.getActivities# " + ex);
        }
        return toReturn;
    }

    /**
     * Settles the conflict keeping the stored day: the conflict and its saved versions are deleted.
     */
    public void delete() {
        update("DELETE FROM " + table + " WHERE CLE_CONFLIT = ?", cleConflit);
        update("DELETE FROM t_activite_conflit_base WHERE CLE_CONDUCTEUR = ? AND DATE_JOUR = ?", cleConducteur, dateConflit);
        update("DELETE FROM t_activite_conflit_analyse WHERE CLE_CONDUCTEUR = ? AND DATE_JOUR = ?", cleConducteur, dateConflit);
    }

    /**
     * Each call prepares into the inherited statement field and closes it after the update; an SQL
     * error is only logged, so in delete a failing step does not stop the following ones.
     */
    private void update(String sql, Object... params) {
        try {
            statement = getConnection().prepareStatement(sql);
            for (int i = 0; i < params.length; i++) statement.setObject(i + 1, params[i]);
            statement.executeUpdate();
            statement.close();
        } catch (SQLException ex) {
            TimsLogger.warn("#Conflit.delete# " + ex);
        }
    }

    /**
     * Settles the conflict taking the analysed version: the stored day is removed and the
     * analysed activities stored in its place through GestionChevauchement (with the analysed
     * km, the day's comment kept), then the conflict is deleted.
     */
    public void replaceDay() {
        Vector<ActiviteConducteur> analysed = getActivities("t_activite_conflit_analyse");
        // With no analysed activity nothing is changed and the conflict stays open; this also
        // makes get(0) below valid.
        if (analysed.isEmpty()) return;
        Conducteur driver = Conducteur.getByKey(cleConducteur);
        // The comment is read before the stored day is removed so it can be added back afterwards.
        String comment = Transport.bdd.getCommentJour(cleConducteur, dateConflit);
        String fileName = Transport.savePath + "conflit_jour" + cleConflit + ".txt";
        try (FileWriter fJour = new FileWriter(fileName)) {
            // The stored day is removed only once the file is open; GestionChevauchement then
            // writes the analysed activities into it, with the analysed km and the first
            // activity's source name.
            Transport.bdd.delJour(cleConducteur, dateConflit);
            new GestionChevauchement(analysed, driver, dateConflit, kmAnalyse, fJour, analysed.get(0).getNomSource());
        } catch (IOException ex) {
            // On a write error the method stops here: the file is not loaded and the conflict is
            // not deleted.
            TimsLogger.warn("#Conflit.replaceDay# " + ex);
            return;
        }
        // The writer was closed by try-with-resources before this load, so the file holds
        // everything written; it is removed right after.
        Transport.bdd.loadJourFile(fileName);
        new File(fileName).delete();
        if (!comment.isEmpty()) Transport.bdd.addComment(cleConducteur, dateConflit, comment);
        // Runs last, clearing the conflict and both saved versions once the day is replaced.
        delete();
    }

    public int getCleConducteur() {
        return cleConducteur;
    }

    public String getDateConflit() {
        return dateConflit;
    }

    public int getKmAnalyse() {
        return kmAnalyse;
    }

    public int getKmBase() {
        return kmBase;
    }

    public String getNomConducteur() {
        return nomConducteur;
    }

    public String getPrenomConducteur() {
        return prenomConducteur;
    }

    public String getAgence() {
        return agence;
    }
}
