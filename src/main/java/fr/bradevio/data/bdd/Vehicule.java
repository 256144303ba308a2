/*
 * Reads vehicle rows and records unit downloads. Every lookup goes through load, which appends a
 * condition to a fixed column list, binds the given values in order and returns the rows by
 * registration, or an empty list on an SQL error. equals and hashCode use only the vehicle key, so
 * copies loaded separately compare equal, and toString shows the registration.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * A vehicle.
 */
public class Vehicule extends MainElement {

    public static final String table = "t_vehicule";
    /**
     * Column list shared by every query, so the row constructor always finds the columns it reads.
     */
    private static final String FIELDS = "CLE_VEHICULE, CLE_AGENCE, IMMATRICULATION, VIN, DATE_FIN_LOCATION, DERNIER_TELECHARGEMENT";
    private int cleVehicule;
    private int agencyId;
    private String registrationNumber;
    private String identificationNumber;
    private Date locationLimit;
    private String lastDownload;

    private Vehicule(ResultSet rs) throws SQLException {
        cleVehicule = rs.getInt("CLE_VEHICULE");
        agencyId = rs.getInt("CLE_AGENCE");
        registrationNumber = rs.getString("IMMATRICULATION");
        identificationNumber = rs.getString("VIN");
        locationLimit = rs.getDate("DATE_FIN_LOCATION");
        // Kept as the Timestamp's text form rather than as a Date.
        lastDownload = rs.getTimestamp("DERNIER_TELECHARGEMENT").toString();
    }

    /**
     * The vehicles matching a condition, by registration; each parameter is bound in order.
     */
    protected static Vector<Vehicule> load(String where, Object... params) {
        Vector<Vehicule> toReturn = new Vector<>();
        // where must be empty or start with a space, since it is appended straight after the table
        // name; values are bound by position, never concatenated.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT " + FIELDS + " FROM " + table + where + " ORDER BY IMMATRICULATION")) {
            for (int i = 0; i < params.length; i++) stm.setObject(i + 1, params[i]);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new Vehicule(rs));
        } catch (SQLException ex) {
            TimsLogger.warn("#Vehicule.load# " + ex);
        }
        return toReturn;
    }

    public static Vector<Vehicule> loadList() {
        return load("");
    }

    /**
     * The vehicles last downloaded before a day (yyyy-MM-dd).
     */
    public static Vector<Vehicule> getDownloadBefore(String date) {
        // The day string is compared with a timestamp column, so it stands for that day's midnight
        // and downloads made during the day itself do not count as before it.
        return load(" WHERE DERNIER_TELECHARGEMENT < ?", date);
    }

    /**
     * The vehicle of a key, in the given list or, when it is null or empty, in the database.
     */
    public static Vehicule getVehicule(Vector<Vehicule> vehicles, int vehicleId) throws DBObjectNotFoundException {
        // A non-empty list is searched without any query, so a vehicle absent from it throws even
        // if stored; with null or empty, only the keyed row is loaded.
        for (Vehicule v : vehicles != null && !vehicles.isEmpty() ? vehicles : load(" WHERE CLE_VEHICULE = ?", vehicleId))
            if (v.getCleVehicule() == vehicleId) return v;
        throw new DBObjectNotFoundException("Vehicule " + vehicleId);
    }

    /**
     * The vehicle of a VIN, or null.
     */
    public static Vehicule getByVin(String vin) {
        Vector<Vehicule> found = load(" WHERE VIN = ?", vin);
        return found.isEmpty() ? null : found.get(0);
    }

    public int getCleVehicule() {
        return cleVehicule;
    }

    public int getAgencyId() {
        return agencyId;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public Date getLocationLimit() {
        return locationLimit;
    }

    public String getLastDownload() {
        return lastDownload;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses the key alone, the same value hashCode returns, so both agree in hash
        // collections.
        return o instanceof Vehicule && ((Vehicule) o).cleVehicule == cleVehicule;
    }

    @Override
    public int hashCode() {
        return cleVehicule;
    }

    @Override
    public String toString() {
        return registrationNumber;
    }

    /**
     * Records a download of the vehicle's unit at a time, unless a later one is recorded.
     */
    public void updateLastDownload(Date when) {
        // GREATEST keeps the later of the stored and given times, so recording an older download
        // leaves the column unchanged.
        try (PreparedStatement stm = getConnection().prepareStatement("UPDATE " + table + " SET DERNIER_TELECHARGEMENT = GREATEST(DERNIER_TELECHARGEMENT, ?) WHERE CLE_VEHICULE = ?")) {
            stm.setTimestamp(1, new java.sql.Timestamp(when.getTime()));
            stm.setInt(2, cleVehicule);
            stm.executeUpdate();
        } catch (SQLException ex) {
            TimsLogger.warn("#Vehicule.updateLastDownload# " + ex);
        }
    }
}
