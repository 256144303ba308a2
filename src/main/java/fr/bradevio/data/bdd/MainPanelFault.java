/*
 * Reads unit faults with the vehicle's registration, start and type, newest first. Only the
 * conditions for the filters given are added to the query, and the parameters are numbered to
 * match them.
 */
package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import fr.bradevio.conversion.ConversionTime;

import transpo.system.TimsLogger;

/**
 * A fault recorded by a vehicle unit (t_uev_evenement_defaut, EST_DEFAUT 1): vehicle, start and
 * fault type.
 */
public class MainPanelFault extends MainElement {

    private final String registrationNumber;
    private final Date date;
    private final int type;

    private MainPanelFault(ResultSet rs) throws SQLException {
        registrationNumber = rs.getString("IMMATRICULATION");
        // A null DEBUT gives a null date and not an error.
        date = rs.getTimestamp("DEBUT") == null ? null : new Date(rs.getTimestamp("DEBUT").getTime());
        type = rs.getInt("TYPE");
    }

    /**
     * The faults of the vehicles of an agency (0: all) started from begin to end (days, null: no
     * bound), latest first.
     */
    public static Vector<MainPanelFault> loadList(int agencyId, Date begin, Date end) {
        Vector<MainPanelFault> toReturn = new Vector<>();
        String sql = "SELECT v.IMMATRICULATION, e.DEBUT, e.TYPE FROM t_uev_evenement_defaut e JOIN t_vehicule v ON v.CLE_VEHICULE = e.CLE_VEHICULE WHERE e.EST_DEFAUT = 1"
                + (agencyId != 0 ? " AND v.CLE_AGENCE = ?" : "") + (begin != null ? " AND e.DEBUT >= ?" : "") + (end != null ? " AND e.DEBUT < ?" : "") + " ORDER BY e.DEBUT DESC, v.IMMATRICULATION";
        try (PreparedStatement stm = getConnection().prepareStatement(sql)) {
            int i = 0;
            // The counter numbers only the conditions present: with agency 0 and both days given,
            // begin is bound at 1 and end at 2.
            if (agencyId != 0) stm.setInt(++i, agencyId);
            if (begin != null) stm.setString(++i, ConversionTime.dateToString(begin, "yyyy-MM-dd"));
            // The end bound is the day after end, compared with "<", so a fault at any time on the
            // end day is included: an end of day 10 keeps starts before midnight at the start of
            // day 11.
            if (end != null) stm.setString(++i, ConversionTime.dateToString(ConversionTime.addDay(end, 1), "yyyy-MM-dd"));
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new MainPanelFault(rs));
        } catch (SQLException ex) {
            TimsLogger.warn("#MainPanelFault.loadList# " + ex);
        }
        return toReturn;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public Date getDate() {
        return date;
    }

    public int getType() {
        return type;
    }
}
