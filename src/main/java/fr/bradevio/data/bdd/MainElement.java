package fr.bradevio.data.bdd;

import fr.bradevio.data.BddTransport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import transpo.system.TimsLogger;

/**
 * Base of the stored objects: the statement they write with and the shared connection.
 */
public class MainElement {

    /**
     * Only one statement per object, so preparing another replaces the earlier reference.
     */
    protected PreparedStatement statement;

    public MainElement() {
    }

    protected static Connection getConnection() {
        return BddTransport.getInstance().getConnection();
    }

    /**
     * Closes the last statement kept, and does nothing when there is none.
     */
    public void closeStatement() {
        try {
            if (statement != null) statement.close();
        } catch (SQLException ex) {
            TimsLogger.warn("#MainElement.closeStatement# " + ex);
        }
    }

    /**
     * Attributes the row of a key (column CLE) of a table to a driver, or to none when null; true
     * when stored.
     */
    protected static boolean attribute(String table, int key, Conducteur driver) {
        try (PreparedStatement stm = getConnection().prepareStatement("UPDATE " + table + " SET CLE_CONDUCTEUR = ? WHERE CLE = ?")) {
            // Passing Types.INTEGER with null writes SQL NULL, detaching the row from any driver.
            stm.setObject(1, driver == null ? null : driver.getCleConducteur(), java.sql.Types.INTEGER);
            stm.setInt(2, key);
            // True only when exactly one row changed. No match or several give false.
            return stm.executeUpdate() == 1;
        } catch (SQLException ex) {
            TimsLogger.warn("#MainElement.attribute# " + ex);
            return false;
        }
    }
}
