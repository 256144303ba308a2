package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * A vehicle's day read from its unit: odometer at the end of the day and distance of the day.
 */
public class JourUEV extends MainElement {

    public static final String table = "t_jour_uev";
    private final int vehicleId;
    private final Date day;
    private final int km;
    private final int dailyKm;

    public JourUEV(int vehicleId, Date day, int km, int dailyKm) {
        this.vehicleId = vehicleId;
        this.day = day;
        this.km = km;
        this.dailyKm = dailyKm;
    }

    /**
     * The stored days from begin to end (included) of an agency's vehicles (0: all) or of one
     * vehicle (0: all), ordered by vehicle then day; movingOnly keeps the days with a distance.
     */
    public static Vector<JourUEV> getJourUEV(Date begin, Date end, int agencyId, int vehicleId, boolean movingOnly) {
        Vector<JourUEV> toReturn = new Vector<>();
        // "? = 0 OR" lets 0 disable a filter, and the agency is the vehicle's. movingOnly drops
        // only KM_JOUR 0, so negative distances are kept.
        String sql = "SELECT j.CLE_VEHICULE, j.JOUR, j.KM, j.KM_JOUR FROM " + table + " j JOIN " + Vehicule.table + " v ON v.CLE_VEHICULE = j.CLE_VEHICULE"
                + " WHERE j.JOUR BETWEEN ? AND ? AND (? = 0 OR v.CLE_AGENCE = ?) AND (? = 0 OR j.CLE_VEHICULE = ?)"
                + (movingOnly ? " AND j.KM_JOUR <> 0" : "") + " ORDER BY j.CLE_VEHICULE, j.JOUR";
        try (PreparedStatement stm = getConnection().prepareStatement(sql)) {
            stm.setDate(1, new java.sql.Date(begin.getTime()));
            stm.setDate(2, new java.sql.Date(end.getTime()));
            // Each key is bound twice, once for the zero test and once for the comparison.
            stm.setInt(3, agencyId);
            stm.setInt(4, agencyId);
            stm.setInt(5, vehicleId);
            stm.setInt(6, vehicleId);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new JourUEV(rs.getInt(1), rs.getDate(2), rs.getInt(3), rs.getInt(4)));
        } catch (SQLException ex) {
            TimsLogger.warn("#JourUEV.getJourUEV# " + ex);
        }
        return toReturn;
    }

    /**
     * Stores the day, replacing the one of the same vehicle and day.
     */
    public boolean store() {
        // REPLACE removes any row sharing a unique key with the new one before inserting. All four
        // columns are rewritten, not merged.
        try (PreparedStatement stm = getConnection().prepareStatement("REPLACE INTO " + table + " (CLE_VEHICULE, JOUR, KM, KM_JOUR) VALUES (?, ?, ?, ?)")) {
            stm.setInt(1, vehicleId);
            stm.setDate(2, new java.sql.Date(day.getTime()));
            stm.setInt(3, km);
            stm.setInt(4, dailyKm);
            stm.executeUpdate();
            // True once the statement has run. False after a logged error.
            return true;
        } catch (SQLException ex) {
            TimsLogger.warn("#JourUEV.store# " + ex);
            return false;
        }
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public Date getDay() {
        return day;
    }

    public int getKm() {
        return km;
    }

    public int getDailyKm() {
        return dailyKm;
    }
}
