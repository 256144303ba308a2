/*
 * Lists obligation types by description. getList keeps the non-archived list in a static field
 * after its first call, so later calls reuse it without querying.
 */
package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * A type of driver obligation (FIMO/FCO, medical exam, ...).
 */
public class EmployeeObligationType extends MainElement {

    public static final String table = "t_type_obligation";
    private static Vector<EmployeeObligationType> list = null;
    private final int cleType;
    private final String description;

    private EmployeeObligationType(int cleType, String description) {
        this.cleType = cleType;
        this.description = description;
    }

    /**
     * The types in use, read once.
     */
    public static Vector<EmployeeObligationType> getList() {
        // Whatever the first call returns, even an empty list, is kept for every later call.
        if (list == null) list = loadList(false);
        return list;
    }

    /**
     * The types by description, the archived ones too when asked.
     */
    public static Vector<EmployeeObligationType> loadList(boolean archived) {
        Vector<EmployeeObligationType> toReturn = new Vector<>();
        // With archived true the "OR ?" makes the condition true for every row; with false only
        // rows with ARCHIVE 0 are kept.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT CLE_TYPE, DESCRIPTION FROM " + table + " WHERE ARCHIVE = 0 OR ? ORDER BY DESCRIPTION")) {
            stm.setBoolean(1, archived);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new EmployeeObligationType(rs.getInt(1), rs.getString(2)));
        } catch (SQLException ex) {
            TimsLogger.warn("#EmployeeObligationType.loadList# " + ex);
        }
        return toReturn;
    }

    public int getCleType() {
        return cleType;
    }

    public String getDescription() {
        return description;
    }
}
