/*
 * Represents the drivers of t_conducteur, built only from query rows. Every lookup goes through
 * load, which appends a condition and its bound parameters to one SELECT of the shared field list.
 * load returns the rows ordered by last name, first name, then key, and the single-driver lookups
 * take the first row or null. A shared list filled on first use can be read or replaced. A
 * separate query returns every driver's other expiry dates by key.
 */
package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * A driver.
 */
public class Conducteur extends MainElement {

    public static final String table = "t_conducteur";
    /**
     * These are the columns the row constructor reads; load selects exactly these, so a field
     * added to one must be added to the other.
     */
    private static final String FIELDS = "CLE_CONDUCTEUR, CLE_AGENCE, NOM, PRENOM, MATRICULE, NUMERO_CARTE, DATE_FIN_VALIDITE_CARTE, DERNIER_CHANGEMENT, RENOUVELLEMENT, CLE_CALENDRIER";
    /**
     * Null until getList first loads it or setList sets it; a failed load caches an empty list.
     */
    private static Vector<Conducteur> list = null;
    private int cleConducteur;
    private int cleAgence;
    private String nom;
    private String prenom;
    private String matricule;
    private String numeroCarte;
    private String dateFinValiditeCarte;
    private String dernierChangement;
    private boolean renewalPending;
    private int calendarId;

    /**
     * Reads the current row by column name. The last-download timestamp is kept as its toString
     * text rather than as a date.
     */
    private Conducteur(ResultSet rs) throws SQLException {
        cleConducteur = rs.getInt("CLE_CONDUCTEUR");
        cleAgence = rs.getInt("CLE_AGENCE");
        nom = rs.getString("NOM");
        prenom = rs.getString("PRENOM");
        matricule = rs.getString("MATRICULE");
        numeroCarte = rs.getString("NUMERO_CARTE");
        dateFinValiditeCarte = rs.getString("DATE_FIN_VALIDITE_CARTE");
        dernierChangement = rs.getTimestamp("DERNIER_CHANGEMENT").toString();
        renewalPending = rs.getBoolean("RENOUVELLEMENT");
        calendarId = rs.getInt("CLE_CALENDRIER");
    }

    /**
     * The drivers matching a condition, by name; each parameter is bound in order.
     */
    protected static Vector<Conducteur> load(String where, Object... params) {
        Vector<Conducteur> toReturn = new Vector<>();
        // where must be empty or start with a space and WHERE. Ending the sort on the key gives
        // drivers with the same name a fixed order.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT " + FIELDS + " FROM " + table + where + " ORDER BY NOM, PRENOM, CLE_CONDUCTEUR")) {
            // Parameters are bound by position, so their order must match the ? marks in where.
            for (int i = 0; i < params.length; i++) stm.setObject(i + 1, params[i]);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new Conducteur(rs));
        } catch (SQLException ex) {
            TimsLogger.warn("#Conducteur.load# " + ex);
        }
        return toReturn;
    }

    public static Vector<Conducteur> getList() {
        if (list == null) list = loadList();
        return list;
    }

    public static void setList(Vector<Conducteur> list) {
        Conducteur.list = list;
    }

    public static Vector<Conducteur> loadList() {
        return load("");
    }

    /**
     * The drivers of an agency; 0 reads them all.
     */
    public static Vector<Conducteur> loadList(Integer agencyId) {
        // 0 takes the unfiltered query; any other key binds one parameter.
        return agencyId == 0 ? loadList() : load(" WHERE CLE_AGENCE = ?", agencyId);
    }

    /**
     * The drivers whose card was last downloaded before a day (yyyy-MM-dd).
     */
    public static Vector<Conducteur> getDownloadBefore(String date) {
        // Only drivers strictly earlier than the given day are returned. BddTransport passes today
        // minus the red threshold, which is 25 days back by default.
        return load(" WHERE DERNIER_CHANGEMENT < ?", date);
    }

    /**
     * The driver holding a card number, or null.
     */
    public static Conducteur getByCardNumber(String cardNumber) {
        Vector<Conducteur> found = load(" WHERE NUMERO_CARTE = ?", cardNumber);
        // A card number held by several rows yields the first one in name order.
        return found.isEmpty() ? null : found.get(0);
    }

    public int getCleConducteur() {
        return cleConducteur;
    }

    public int getCleAgence() {
        return cleAgence;
    }

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public String getMatricule() {
        return matricule;
    }

    public String getNumeroCarte() {
        return numeroCarte;
    }

    public String getDateFinValiditeCarte() {
        return dateFinValiditeCarte;
    }

    public String getDernierChangement() {
        return dernierChangement;
    }

    public boolean isRenewalPending() {
        return renewalPending;
    }

    public int getCalendarId() {
        return calendarId;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the key, so contains and removeAll match drivers loaded by
        // separate queries.
        return o instanceof Conducteur && ((Conducteur) o).cleConducteur == cleConducteur;
    }

    @Override
    public int hashCode() {
        return cleConducteur;
    }

    @Override
    public String toString() {
        return nom + " " + prenom;
    }

    /** The driver's other expiry dates: FIMO/FCO, medical exam, licence medical exam, ADR, CACES. */
    public static final String EXPIRATION_FIELDS = "DATE_FIMO_FCO, DATE_VISITE_MEDICALE, DATE_VISITE_MEDICALE_PERMIS, DATE_ADR, DATE_CACES";

    /**
     * The driver of a key, or null.
     */
    public static Conducteur getByKey(int cleConducteur) {
        Vector<Conducteur> found = load(" WHERE CLE_CONDUCTEUR = ?", cleConducteur);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Every driver's other expiry dates (EXPIRATION_FIELDS order, null when not set), by driver key.
     */
    public static java.util.HashMap<Integer, java.util.Date[]> getExpirationDates() {
        java.util.HashMap<Integer, java.util.Date[]> toReturn = new java.util.HashMap<>();
        // This runs with no condition, so every driver is read. The expiry columns follow the key,
        // so row column i+2 fills array entry i.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT CLE_CONDUCTEUR, " + EXPIRATION_FIELDS + " FROM " + table)) {
            ResultSet rs = stm.executeQuery();
            while (rs.next()) {
                // There is one slot per EXPIRATION_FIELDS column; a driver with only ADR set gets
                // [null, null, null, date, null].
                java.util.Date[] dates = new java.util.Date[5];
                // Each SQL date is turned into a new java.util.Date, so callers get plain dates;
                // unset columns stay null.
                for (int i = 0; i < dates.length; i++) if (rs.getDate(i + 2) != null) dates[i] = new java.util.Date(rs.getDate(i + 2).getTime());
                toReturn.put(rs.getInt(1), dates);
            }
        } catch (SQLException ex) {
            TimsLogger.warn("#Conducteur.getExpirationDates# " + ex);
        }
        return toReturn;
    }
}
