package fr.bradevio.data.bdd;

import fr.bradevio.conversion.ConversionTime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import transpo.system.TimsLogger;
import transpo.system.uev.object.VuDetailedBlockSpeed;

/**
 * An over-speeding event recorded by a vehicle unit (t_uev_vitesse): begin, end, max and average
 * speed, and the card in the driver slot; the unit's detailed speed goes to t_uev_vitesse_detail.
 */
public class UevSpeed extends MainElement {

    public static final String table = "t_uev_vitesse";
    public static final String detailTable = "t_uev_vitesse_detail";
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY_MS = 86400000L;
    private final int vehicleId;
    private final Date begin;
    private final Date end;
    private final int maxSpeed;
    private final int averageSpeed;
    private final String card;
    private int id;
    private int driverId;

    public UevSpeed(int vehicleId, Date begin, Date end, int maxSpeed, int averageSpeed, String card) {
        this.vehicleId = vehicleId;
        this.begin = begin;
        this.end = end;
        this.maxSpeed = maxSpeed;
        this.averageSpeed = averageSpeed;
        this.card = card;
    }

    /**
     * A stored event, from a row of the table.
     */
    public UevSpeed(ResultSet rs) throws SQLException {
        this(rs.getInt("CLE_VEHICULE"), rs.getTimestamp("DEBUT"), rs.getTimestamp("FIN"), rs.getInt("VITESSE_MAX"), rs.getInt("VITESSE_MOYENNE"), rs.getString("CARTE"));
        id = rs.getInt("CLE");
        driverId = rs.getInt("CLE_CONDUCTEUR");
    }

    /**
     * Stores the event unless the vehicle already has one with this begin; true when stored.
     */
    public boolean store() {
        // The update count is 0 when the row is ignored, so false means either a duplicate or an
        // error.
        try (PreparedStatement stm = getConnection().prepareStatement("INSERT IGNORE INTO " + table
                + " (CLE_VEHICULE, DEBUT, FIN, VITESSE_MAX, VITESSE_MOYENNE, CARTE) VALUES (?, ?, ?, ?, ?, ?)")) {
            stm.setInt(1, vehicleId);
            stm.setTimestamp(2, new Timestamp(begin.getTime()));
            stm.setTimestamp(3, new Timestamp(end.getTime()));
            stm.setInt(4, maxSpeed);
            stm.setInt(5, averageSpeed);
            stm.setString(6, card);
            return stm.executeUpdate() == 1;
        } catch (SQLException ex) {
            TimsLogger.warn("#UevSpeed.store# " + ex);
            return false;
        }
    }

    /**
     * Stores a vehicle's detailed speed: per minute, its day and minute of the day (UTC, as the
     * unit records them) and the speed of each second joined by ';', replacing what that minute
     * held.
     */
    public static boolean storeDetails(int vehicleId, List<VuDetailedBlockSpeed> blocks) {
        // REPLACE deletes a row with the same key before inserting, so a minute read again
        // overwrites the stored speeds.
        try (PreparedStatement stm = getConnection().prepareStatement("REPLACE INTO " + detailTable
                + " (CLE_VEHICULE, JOUR, MINUTE, VITESSES) VALUES (?, ?, ?, ?)")) {
            for (VuDetailedBlockSpeed block : blocks) {
                long time = block.getBegin().getTime();
                stm.setInt(1, vehicleId);
                // floorDiv and floorMod keep times before the epoch on the right day. For example,
                // 90 061 000 ms is 86 400 000 + 3 661 000, which gives day 1.
                stm.setString(2, LocalDate.ofEpochDay(Math.floorDiv(time, DAY_MS)).toString());
                // 3 661 000 / 60 000 = 61, which is minute 61 (01:01); the seconds within the
                // minute are dropped.
                stm.setInt(3, (int) (Math.floorMod(time, DAY_MS) / 60000));
                // For example, speeds 50, 51 and 52 are stored as "50;51;52".
                stm.setString(4, Arrays.stream(block.getSpeeds()).mapToObj(String::valueOf).collect(Collectors.joining(";")));
                stm.addBatch();
            }
            // All minutes go in one batch. An empty list sends nothing and still returns true.
            stm.executeBatch();
            return true;
        } catch (SQLException ex) {
            TimsLogger.warn("#UevSpeed.storeDetails# " + ex);
            return false;
        }
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getAverageSpeed() {
        return averageSpeed;
    }

    public String getCard() {
        return card;
    }

    /**
     * A vehicle's detailed speed by day (dd/MM/yyyy, in date order), each day's speeds by minute
     * of the day.
     */
    public static TreeMap<String, Hashtable<Integer, String>> loadDetails(int vehicleId) {
        // Keys are ordered by the date they parse to, not as text. Text would sort day first and
        // put 02/01 before 31/12 of the year before.
        TreeMap<String, Hashtable<Integer, String>> toReturn = new TreeMap<>(Comparator.comparing((String day) -> ConversionTime.stringToDate(day, "dd/MM/yyyy")));
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT JOUR, MINUTE, VITESSES FROM " + detailTable + " WHERE CLE_VEHICULE = ?")) {
            stm.setInt(1, vehicleId);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.computeIfAbsent(ConversionTime.dateToString(rs.getDate(1), "dd/MM/yyyy"), day -> new Hashtable<>()).put(rs.getInt(2), rs.getString(3));
        } catch (SQLException ex) {
            TimsLogger.warn("#UevSpeed.loadDetails# " + ex);
        }
        return toReturn;
    }

    /**
     * Attributes the event to a driver, none when null.
     */
    public void setDriver(Conducteur driver) {
        if (attribute(table, id, driver)) driverId = driver == null ? 0 : driver.getCleConducteur();
    }

    public int getDriverId() {
        return driverId;
    }
}
