/*
 * Reads driver obligations with their expiry, filtered by agency and driver, and sorts them so
 * that within each driver and type the latest obligation comes first.
 */
package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * An obligation met by a driver, valid until its expiry date.
 */
public class EmployeeObligation extends MainElement {

    public static final String table = "t_obligation";
    private final int driverId;
    private final int typeId;
    private final Date expiration;

    private EmployeeObligation(int driverId, int typeId, Date expiration) {
        this.driverId = driverId;
        this.typeId = typeId;
        this.expiration = expiration;
    }

    /**
     * The obligations of an agency's drivers (0: all) or of a driver (0: all), by driver and
     * type, the latest expiry first.
     */
    public static Vector<EmployeeObligation> loadLastList(int agencyId, int driverId) {
        Vector<EmployeeObligation> toReturn = new Vector<>();
        // Every matching row is returned; the descending expiry order puts the latest of each
        // driver and type first, so a caller can keep the first row of each group.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT o.CLE_CONDUCTEUR, o.CLE_TYPE, o.DATE_EXPIRATION FROM " + table + " o JOIN " + Conducteur.table
                + " c ON c.CLE_CONDUCTEUR = o.CLE_CONDUCTEUR WHERE (? = 0 OR c.CLE_AGENCE = ?) AND (? = 0 OR o.CLE_CONDUCTEUR = ?) ORDER BY o.CLE_CONDUCTEUR, o.CLE_TYPE, o.DATE_EXPIRATION DESC")) {
            // Each filter is bound twice: once to the "? = 0" test that turns it off, once to the
            // compared column.
            stm.setInt(1, agencyId);
            stm.setInt(2, agencyId);
            stm.setInt(3, driverId);
            stm.setInt(4, driverId);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new EmployeeObligation(rs.getInt(1), rs.getInt(2), rs.getDate(3)));
        } catch (SQLException ex) {
            TimsLogger.warn("#EmployeeObligation.loadLastList# " + ex);
        }
        return toReturn;
    }

    public int getDriverId() {
        return driverId;
    }

    public int getTypeId() {
        return typeId;
    }

    public Date getExpiration() {
        return expiration;
    }
}
