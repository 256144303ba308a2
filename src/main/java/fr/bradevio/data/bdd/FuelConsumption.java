/*
 * Reads vehicle fill-ups, each with its date and litres, over a date range, filtered by agency,
 * driver and vehicle, each filter turned off by 0.
 */
package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * A fuel fill-up of a vehicle.
 */
public class FuelConsumption extends MainElement {

    public static final String table = "t_consommation";
    private final Date date;
    private final int liters;

    private FuelConsumption(Date date, int liters) {
        this.date = date;
        this.liters = liters;
    }

    /**
     * The fill-ups from begin to end (included), by date, of an agency's vehicles, a driver and
     * a vehicle (each 0: all).
     */
    public static Vector<FuelConsumption> loadList(int agencyId, int driverId, int vehicleId, Date begin, Date end) {
        Vector<FuelConsumption> toReturn = new Vector<>();
        // The agency filter uses the vehicle's agency, reached through the join, while the driver
        // filter uses the driver recorded on the fill-up.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT c.DATE_PLEIN, c.LITRES FROM " + table + " c JOIN " + Vehicule.table + " v ON v.CLE_VEHICULE = c.CLE_VEHICULE"
                + " WHERE c.DATE_PLEIN BETWEEN ? AND ? AND (? = 0 OR v.CLE_AGENCE = ?) AND (? = 0 OR c.CLE_CONDUCTEUR = ?) AND (? = 0 OR c.CLE_VEHICULE = ?) ORDER BY c.DATE_PLEIN")) {
            stm.setDate(1, new java.sql.Date(begin.getTime()));
            stm.setDate(2, new java.sql.Date(end.getTime()));
            int[] keys = {agencyId, driverId, vehicleId};
            // Each key fills two places: i 0 and 1 put the agency at indexes 3 and 4, i 2 and 3
            // the driver at 5 and 6, and i 4 and 5 the vehicle at 7 and 8.
            for (int i = 0; i < 6; i++) stm.setInt(3 + i, keys[i / 2]);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new FuelConsumption(rs.getDate(1), rs.getInt(2)));
        } catch (SQLException ex) {
            TimsLogger.warn("#FuelConsumption.loadList# " + ex);
        }
        return toReturn;
    }

    public Date getDate() {
        return date;
    }

    public int getLiters() {
        return liters;
    }
}
