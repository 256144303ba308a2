package fr.bradevio.data.bdd;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * A file left waiting to be read (t_fichier_attente); TRAITE is set once it was processed.
 */
public class WaitingFile extends MainElement {

    public static final String table = "t_fichier_attente";
    private final String fileName;

    public WaitingFile(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The files not processed yet, oldest first.
     */
    public static Vector<WaitingFile> searchUnprocessed() {
        Vector<WaitingFile> toReturn = new Vector<>();
        try (Statement stm = getConnection().createStatement()) {
            // Rows whose TRAITE is not 0 are left out, and DATE_DEPOT gives the oldest first.
            ResultSet rs = stm.executeQuery("SELECT NOM_FICHIER FROM " + table + " WHERE TRAITE = 0 ORDER BY DATE_DEPOT");
            while (rs.next()) toReturn.add(new WaitingFile(rs.getString("NOM_FICHIER")));
        } catch (SQLException ex) {
            // On error the files read so far are still returned.
            TimsLogger.warn("#WaitingFile.searchUnprocessed# " + ex);
        }
        return toReturn;
    }

    public String getFileName() {
        return fileName;
    }
}
