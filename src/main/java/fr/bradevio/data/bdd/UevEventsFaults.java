/*
 * Holds one vehicle-unit event or fault, either built from decoded unit data to be written with
 * store, or read back by load from stored rows, which also carry the row key and the attributed
 * driver. store inserts only when no row of the same vehicle, type, begin and fault flag exists,
 * so reading overlapping files again adds nothing. setDriver passes the row key, which only the
 * row-reading constructor sets, so an instance built from unit data has id 0.
 */
package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import transpo.system.TimsLogger;

/**
 * An event or a fault recorded by a vehicle unit (t_uev_evenement_defaut): its type, recording
 * purpose, begin, end and the cards in the driver and co-driver slots at its begin and end.
 */
public class UevEventsFaults extends MainElement {

    public static final String table = "t_uev_evenement_defaut";
    private final int vehicleId;
    private final boolean fault;
    private final int type;
    private final int purpose;
    private final Date begin;
    private final Date end;
    private final String driverCardBegin;
    private final String codriverCardBegin;
    private final String driverCardEnd;
    private final String codriverCardEnd;
    /**
     * Row key and attributed driver: filled only when read from a row, 0 otherwise.
     */
    private int id;
    private int driverId;

    public UevEventsFaults(int vehicleId, boolean fault, int type, int purpose, Date begin, Date end,
            String driverCardBegin, String codriverCardBegin, String driverCardEnd, String codriverCardEnd) {
        this.vehicleId = vehicleId;
        this.fault = fault;
        this.type = type;
        this.purpose = purpose;
        this.begin = begin;
        this.end = end;
        this.driverCardBegin = driverCardBegin;
        this.codriverCardBegin = codriverCardBegin;
        this.driverCardEnd = driverCardEnd;
        this.codriverCardEnd = codriverCardEnd;
    }

    private UevEventsFaults(ResultSet rs) throws SQLException {
        // Columns map one to one onto the public constructor's arguments, in the same order.
        this(rs.getInt("CLE_VEHICULE"), rs.getBoolean("EST_DEFAUT"), rs.getInt("TYPE"), rs.getInt("OBJET"), rs.getTimestamp("DEBUT"), rs.getTimestamp("FIN"),
                rs.getString("CARTE_CONDUCTEUR_DEBUT"), rs.getString("CARTE_CONVOYEUR_DEBUT"), rs.getString("CARTE_CONDUCTEUR_FIN"), rs.getString("CARTE_CONVOYEUR_FIN"));
        id = rs.getInt("CLE");
        driverId = rs.getInt("CLE_CONDUCTEUR");
    }

    /**
     * A vehicle's events and faults begun from begin to end (days included, null: no bound), by
     * begin.
     */
    public static ArrayList<UevEventsFaults> load(int vehicleId, Date begin, Date end) {
        ArrayList<UevEventsFaults> toReturn = new ArrayList<>();
        // Each bound appears twice so that a null bound makes its "? IS NULL" true and drops the
        // test; DATE(DEBUT) compares whole days, so an end day keeps events begun at any time of
        // that day.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT * FROM " + table
                + " WHERE CLE_VEHICULE = ? AND (? IS NULL OR DATE(DEBUT) >= ?) AND (? IS NULL OR DATE(DEBUT) <= ?) ORDER BY DEBUT, CLE")) {
            stm.setInt(1, vehicleId);
            // Fills placeholders 2 to 5: i = 0 and 1 bind begin to 2 and 3, i = 2 and 3 bind end
            // to 4 and 5, matching the two bound tests in order.
            for (int i = 0; i < 4; i++) stm.setDate(i + 2, i < 2 ? sqlDate(begin) : sqlDate(end));
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new UevEventsFaults(rs));
        } catch (SQLException ex) {
            TimsLogger.warn("#UevEventsFaults.load# " + ex);
        }
        return toReturn;
    }

    /**
     * A null date stays null so the query receives a NULL bound.
     */
    private static java.sql.Date sqlDate(Date date) {
        return date == null ? null : new java.sql.Date(date.getTime());
    }

    /**
     * Stores the event or fault unless the vehicle already has one of the same kind, type and
     * begin (a unit records the same event once per purpose, and files overlap); true when stored.
     */
    public boolean store() {
        // INSERT ... SELECT FROM DUAL WHERE NOT EXISTS inserts one row or none in a single
        // statement; the test leaves out OBJET and the end, so a record differing only by those is
        // not stored again.
        String sql = "INSERT INTO " + table + " (CLE_VEHICULE, TYPE, OBJET, DEBUT, FIN, CARTE_CONDUCTEUR_DEBUT, CARTE_CONVOYEUR_DEBUT,"
                + " CARTE_CONDUCTEUR_FIN, CARTE_CONVOYEUR_FIN, EST_DEFAUT) SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ? FROM DUAL WHERE NOT EXISTS"
                + " (SELECT 1 FROM " + table + " WHERE CLE_VEHICULE = ? AND TYPE = ? AND DEBUT = ? AND EST_DEFAUT = ?)";
        try (PreparedStatement stm = getConnection().prepareStatement(sql)) {
            // Fourteen values: the first ten fill the inserted columns in order, the last four the
            // NOT EXISTS test; fault becomes 1 or 0 for EST_DEFAUT, and begin and end must not be
            // null.
            Object[] values = {vehicleId, type, purpose, new Timestamp(begin.getTime()), new Timestamp(end.getTime()), driverCardBegin,
                    codriverCardBegin, driverCardEnd, codriverCardEnd, fault ? 1 : 0, vehicleId, type, new Timestamp(begin.getTime()), fault ? 1 : 0};
            for (int i = 0; i < values.length; i++) stm.setObject(i + 1, values[i]);
            // One row changed means the record was inserted; 0 means a matching row already
            // existed.
            return stm.executeUpdate() == 1;
        } catch (SQLException ex) {
            TimsLogger.warn("#UevEventsFaults.store# " + ex);
            return false;
        }
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public boolean isFault() {
        return fault;
    }

    public int getType() {
        return type;
    }

    public int getPurpose() {
        return purpose;
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }

    public String getDriverCardEnd() {
        return driverCardEnd;
    }

    public String getCodriverCardEnd() {
        return codriverCardEnd;
    }

    /**
     * Attributes the event or fault to a driver, none when null.
     */
    public void setDriver(Conducteur driver) {
        // driverId changes only when attribute reports success, so on failure the object keeps its
        // previous driver; a null driver sets it to 0.
        if (attribute(table, id, driver)) driverId = driver == null ? 0 : driver.getCleConducteur();
    }

    public int getDriverId() {
        return driverId;
    }
}
