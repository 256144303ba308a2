package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * A driver's stored day (t_jour) seen as a service: the driver and the day's start.
 */
public class Service extends MainElement {

    private final int driverId;
    private final String beginDate;

    private Service(int driverId, String beginDate) {
        this.driverId = driverId;
        this.beginDate = beginDate;
    }

    /**
     * The services of an agency's drivers (0: all agencies), of one driver when driverId is not
     * 0, between two days inclusive, in the drivers' order (name, first name) then by day.
     */
    public static Vector<Service> getService(int agencyId, int driverId, Date begin, Date end) {
        Vector<Service> toReturn = new Vector<>();
        // DEBUT is the day plus HEURE_DEBUT minutes, as text. For example, 450 adds 7 h 30 and the
        // time reads 07:30:00, while 1440 or more rolls into the next day.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT j.CLE_CONDUCTEUR,"
                + " DATE_FORMAT(j.DATE_JOUR + INTERVAL j.HEURE_DEBUT MINUTE, '%Y-%m-%d %H:%i:%s') AS DEBUT FROM t_jour j"
                + " JOIN " + Conducteur.table + " c ON c.CLE_CONDUCTEUR = j.CLE_CONDUCTEUR WHERE (? = 0 OR c.CLE_AGENCE = ?)"
                + " AND (? = 0 OR j.CLE_CONDUCTEUR = ?) AND j.DATE_JOUR BETWEEN ? AND ?"
                + " ORDER BY c.NOM, c.PRENOM, j.CLE_CONDUCTEUR, j.DATE_JOUR")) {
            // Each id is bound twice, once for the "? = 0" switch and once for the match, so 0
            // turns that filter off.
            stm.setInt(1, agencyId);
            stm.setInt(2, agencyId);
            stm.setInt(3, driverId);
            stm.setInt(4, driverId);
            stm.setDate(5, new java.sql.Date(begin.getTime()));
            stm.setDate(6, new java.sql.Date(end.getTime()));
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new Service(rs.getInt("CLE_CONDUCTEUR"), rs.getString("DEBUT")));
        } catch (SQLException ex) {
            // On error the services read so far are still returned.
            TimsLogger.warn("#Service.getService# " + ex);
        }
        return toReturn;
    }

    public int getDriverId() {
        return driverId;
    }

    /**
     * The start of the service, yyyy-MM-dd HH:mm:ss.
     */
    public String getBeginDate() {
        return beginDate;
    }
}
