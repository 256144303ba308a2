/*
 * Reads offence rows for reporting: load builds one filtered query over unit events joined to
 * their vehicles, keeping events, not faults, of the two offence types, and maps each row to an
 * immutable UevOffence carrying the vehicle's registration. Each optional filter is appended
 * together with its value, so placeholders and bound values stay in step.
 */
package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * An offence recorded by a vehicle unit: a stored unit event (t_uev_evenement_defaut) of an
 * offence type.
 */
public class UevOffence extends MainElement {

    /** EventFaultType codes of the regulation: driving without an appropriate card, over speeding. */
    public static final int NO_APPROPRIATE_CARD = 0x04, OVER_SPEEDING = 0x07;
    private final int vehicleId;
    private final String registrationNumber;
    private final int type;
    private final Date begin;

    private UevOffence(ResultSet rs) throws SQLException {
        vehicleId = rs.getInt("CLE_VEHICULE");
        registrationNumber = rs.getString("IMMATRICULATION");
        type = rs.getInt("TYPE");
        begin = rs.getTimestamp("DEBUT");
    }

    /**
     * The offences of the agencies' vehicles (of the given vehicles only when not null), begun
     * between two days (yyyy-MM-dd, empty or null: no bound), by registration then date.
     */
    public static ArrayList<UevOffence> load(Vector<Agence> agencies, Vector<Vehicule> vehicles, String begin, String end) {
        ArrayList<UevOffence> toReturn = new ArrayList<>();
        // No agency gives no result, which also keeps the agency IN list from being empty.
        if (agencies == null || agencies.isEmpty()) return toReturn;
        ArrayList<Object> params = new ArrayList<>();
        String sql = "SELECT e.CLE_VEHICULE, v.IMMATRICULATION, e.TYPE, e.DEBUT FROM t_uev_evenement_defaut e"
                + " JOIN " + Vehicule.table + " v ON v.CLE_VEHICULE = e.CLE_VEHICULE WHERE e.EST_DEFAUT = 0 AND e.TYPE IN (?, ?)"
                + " AND v.CLE_AGENCE IN (" + marks(agencies.size()) + ")";
        // Values go into params in the order their placeholders appear in sql: the two types, the
        // agency keys, then the optional vehicle keys, begin and end.
        params.add(NO_APPROPRIATE_CARD);
        params.add(OVER_SPEEDING);
        for (Agence a : agencies) params.add(a.getCleAgence());
        if (vehicles != null) {
            // A non-null empty list selects no vehicle, so nothing is returned, whereas null
            // applies no vehicle filter.
            if (vehicles.isEmpty()) return toReturn;
            sql += " AND e.CLE_VEHICULE IN (" + marks(vehicles.size()) + ")";
            for (Vehicule v : vehicles) params.add(v.getCleVehicule());
        }
        if (begin != null && !begin.isEmpty()) {
            sql += " AND e.DEBUT >= ?";
            params.add(begin);
        }
        if (end != null && !end.isEmpty()) {
            // One day is added to the end so every event begun on the end day itself is kept: for
            // end D, begins before midnight after D match.
            sql += " AND e.DEBUT < DATE_ADD(?, INTERVAL 1 DAY)";
            params.add(end);
        }
        try (PreparedStatement stm = getConnection().prepareStatement(sql + " ORDER BY v.IMMATRICULATION, e.DEBUT")) {
            for (int i = 0; i < params.size(); i++) stm.setObject(i + 1, params.get(i));
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new UevOffence(rs));
        } catch (SQLException ex) {
            TimsLogger.warn("#UevOffence.load# " + ex);
        }
        return toReturn;
    }

    /**
     * Placeholders for an IN list, for example n = 3 gives "?, ?, ?".
     */
    private static String marks(int n) {
        return String.join(", ", java.util.Collections.nCopies(n, "?"));
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public int getType() {
        return type;
    }

    public Date getBegin() {
        return begin;
    }
}
