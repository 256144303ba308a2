package fr.bradevio.data;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.Vehicule;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.function.Consumer;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.messaging.MessageSystemManager;

/**
 * Database facade: the connection, the current company, change listeners and the queries that
 * span several tables.
 */
public class BddTransport {

    private static BddTransport instance;
    private Connection connection;
    private Societe company;
    private final Vector<Consumer<BddEvent>> listeners = new Vector<>();

    public static BddTransport getInstance() {
        if (instance == null) instance = new BddTransport();
        return instance;
    }

    public void connect(String url, String user, String password) {
        try {
            connection = DriverManager.getConnection(url, user, password);
            // The company is cleared so the next getCompany reads it over the new connection. On
            // failure the previous connection and company stay.
            company = null;
        } catch (SQLException ex) {
            TimsLogger.error("#BddTransport.connect# " + url + " : " + ex);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * The company whose database the connection is on (the first one when none names it); one
     * without name when there is no database.
     */
    public Societe getCompany() {
        if (company == null && connection != null) {
            // BASE <> ? is 0 on the row of the current catalog and 1 on the others, so that row
            // sorts ahead; ties go to the lowest key.
            try (PreparedStatement stm = connection.prepareStatement("SELECT NOM, MAIL FROM t_societe ORDER BY BASE <> ?, CLE_SOCIETE LIMIT 1")) {
                stm.setString(1, connection.getCatalog());
                ResultSet rs = stm.executeQuery();
                if (rs.next()) company = new Societe(rs.getString("NOM"), rs.getString("MAIL"));
            } catch (SQLException ex) {
                TimsLogger.warn("#BddTransport.getCompany# " + ex);
            }
        }
        // Only a company that was found is cached. The nameless placeholder is not kept, so a
        // later call queries again; the result is never null.
        return company != null ? company : new Societe("", null);
    }

    public void addDBListener(Consumer<BddEvent> listener) {
        listeners.add(listener);
    }

    public void fireDBChanged(BddEvent event) {
        // Listeners run in the order they were added, on the caller's thread; an exception in one
        // stops the ones after it.
        for (Consumer<BddEvent> listener : listeners) listener.accept(event);
    }

    public void showTimeout() {
        MessageSystemManager.error(null, LanguageTranslator.getString("bdd.timeout"), LanguageTranslator.getString("message.error"));
    }

    /**
     * Escapes quotes and backslashes of a value written into SQL text.
     */
    public String addSlashes(String s) {
        // Backslashes are doubled first, so those added before quotes are not doubled again:
        // O'Brien becomes O\'Brien.
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    /**
     * Moves the connection to the database of the company of that name.
     */
    public void changeDB(String companyName, boolean b) {
        // Nothing happens when that company is already current. An unknown name leaves the catalog
        // and the company unchanged.
        if (getCompany().getNomSociete().equals(companyName)) return;
        try (PreparedStatement stm = connection.prepareStatement("SELECT NOM, MAIL, BASE FROM t_societe WHERE NOM = ?")) {
            stm.setString(1, companyName);
            ResultSet rs = stm.executeQuery();
            if (rs.next()) {
                // The catalog and the company are taken from the same row, so they always agree.
                connection.setCatalog(rs.getString("BASE"));
                company = new Societe(rs.getString("NOM"), rs.getString("MAIL"));
            }
        } catch (SQLException ex) {
            TimsLogger.warn("#BddTransport.changeDB# " + ex);
        }
    }

    /**
     * Runs an update with bound parameters.
     */
    private void update(String where, String sql, Object... params) {
        try (PreparedStatement stm = connection.prepareStatement(sql)) {
            // Parameters are bound from 1 in the order given. An error is only logged; the caller
            // is not told.
            for (int i = 0; i < params.length; i++) stm.setObject(i + 1, params[i]);
            stm.executeUpdate();
        } catch (SQLException ex) {
            TimsLogger.warn("#BddTransport." + where + "# " + ex);
        }
    }

    /**
     * The drivers whose card was last downloaded more than driver.red.threshold days ago (25).
     */
    public Vector<Conducteur> getConducteurRougeList() {
        return Conducteur.getDownloadBefore(thresholdDay("driver.red.threshold", 25));
    }

    /**
     * The vehicles last downloaded more than vehicle.red.threshold days ago (90).
     */
    public Vector<Vehicule> getVehiculeRougeList() {
        return Vehicule.getDownloadBefore(thresholdDay("vehicle.red.threshold", 90));
    }

    /**
     * The vehicles last downloaded more than vehicle.orange.threshold days ago (60), the red ones
     * left out.
     */
    public Vector<Vehicule> getVehiculeOrangeList() {
        // What remains was last downloaded between the orange and red thresholds: 60 to 90 days
        // with the defaults.
        Vector<Vehicule> list = Vehicule.getDownloadBefore(thresholdDay("vehicle.orange.threshold", 60));
        list.removeAll(getVehiculeRougeList());
        return list;
    }

    private static String thresholdDay(String setting, int byDefault) {
        // The setting is trimmed before parsing, and a non-number throws NumberFormatException.
        // With 25 the bound is today minus 25 days, as yyyy-MM-dd.
        int days = Integer.parseInt(System.getProperty(setting, String.valueOf(byDefault)).trim());
        return ConversionTime.dateToString(ConversionTime.addDay(new Date(), -days), "yyyy-MM-dd");
    }

    /**
     * A driver's days from dateJour (yyyy-MM-dd) to dateFin, or nbJours days when dateFin is null:
     * one Jour a day, an empty one (no activities, km 0, no source) when none is stored, unless
     * storedOnly.
     */
    public Vector<Jour> getJourNew(int cleConducteur, String dateJour, String dateFin, int nbJours, boolean storedOnly) {
        Date first = ConversionTime.stringToDate(dateJour, "yyyy-MM-dd");
        // nbJours counts the first day: 7 gives the first day plus 6.
        Date last = dateFin == null ? ConversionTime.addDay(first, nbJours - 1) : ConversionTime.stringToDate(dateFin, "yyyy-MM-dd");
        HashMap<String, Jour> stored = new HashMap<>();
        // Stored days are keyed by the DATE_JOUR text, so it must read back as yyyy-MM-dd to match
        // the days built below.
        try (PreparedStatement stm = connection.prepareStatement("SELECT " + Jour.COLUMNS + " FROM t_jour WHERE CLE_CONDUCTEUR = ? AND DATE_JOUR BETWEEN ? AND ?")) {
            stm.setInt(1, cleConducteur);
            stm.setString(2, dateJour);
            stm.setString(3, ConversionTime.dateToString(last, "yyyy-MM-dd"));
            ResultSet rs = stm.executeQuery();
            while (rs.next()) stored.put(rs.getString("DATE_JOUR"), Jour.read(rs));
        } catch (SQLException ex) {
            TimsLogger.warn("#BddTransport.getJourNew# " + ex);
        }
        Vector<Jour> days = new Vector<>();
        // Both ends are included; a last day before the first gives an empty list.
        for (Date d = first; !d.after(last); d = ConversionTime.addDay(d, 1)) {
            String day = ConversionTime.dateToString(d, "yyyy-MM-dd");
            Jour jour = stored.get(day);
            // A placeholder with key 0, filled so that every day of the range has an entry.
            if (jour == null && !storedOnly) jour = new Jour(0, cleConducteur, day, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, new Vector<ActiviteConducteur>(), "", 0, null, false);
            if (jour != null) days.add(jour);
        }
        return days;
    }

    public void delJour(int cleConducteur, String dateJour) {
        update("delJour", "DELETE FROM t_jour WHERE CLE_CONDUCTEUR = ? AND DATE_JOUR = ?", cleConducteur, dateJour);
    }

    /**
     * The comment of a driver's day, "" when none.
     */
    public String getCommentJour(int cleConducteur, String dateJour) {
        try (PreparedStatement stm = connection.prepareStatement("SELECT COMMENTAIRE FROM t_jour WHERE CLE_CONDUCTEUR = ? AND DATE_JOUR = ?")) {
            stm.setInt(1, cleConducteur);
            stm.setString(2, dateJour);
            ResultSet rs = stm.executeQuery();
            // A NULL comment is treated like a missing day.
            if (rs.next() && rs.getString(1) != null) return rs.getString(1);
        } catch (SQLException ex) {
            TimsLogger.warn("#BddTransport.getCommentJour# " + ex);
        }
        return "";
    }

    public void addComment(int cleConducteur, String dateJour, String comment) {
        update("addComment", "UPDATE t_jour SET COMMENTAIRE = ? WHERE CLE_CONDUCTEUR = ? AND DATE_JOUR = ?", comment, cleConducteur, dateJour);
    }

    /**
     * Records an open conflict between the analysed and the stored versions of a driver's day,
     * unless the day already has one.
     */
    public void addConflit(String dateJour, int cleConducteur, int distance, int kmBase, int userCle) {
        // INSERT IGNORE skips a row that clashes with a unique key, so an existing conflict is
        // kept as it is; OUVERT 1 marks the new one open.
        update("addConflit", "INSERT IGNORE INTO t_conflit (CLE_CONDUCTEUR, DATE_JOUR, KM_ANALYSE, KM_BASE, CLE_UTILISATEUR, OUVERT) VALUES (?,?,?,?,?,1)", cleConducteur, dateJour, distance, kmBase, userCle);
    }

    /**
     * Loads a tab-separated file (LOAD DATA LOCAL INFILE) into the given columns of a table.
     */
    private void loadFile(String fileName, String mode, String table, String columns) {
        // Only the file name is bound. mode, table and columns go into the SQL text, and the
        // callers below pass only constants.
        update("loadFile", "LOAD DATA LOCAL INFILE ? " + mode + " INTO TABLE " + table + " (" + columns + ")", fileName);
    }

    public void loadDriverActivityConflictA(String fileName) {
        loadFile(fileName, "", "t_activite_conflit_analyse", ActiviteConducteur.CONFLICT_COLUMNS);
    }

    public void loadDriverActivityConflictB(String fileName) {
        loadFile(fileName, "", "t_activite_conflit_base", ActiviteConducteur.CONFLICT_COLUMNS);
    }

    /**
     * Loads the days file GestionChevauchement writes (Jour.getSQLInsert lines); a day already
     * stored is replaced.
     */
    public void loadJourFile(String fileName) {
        // REPLACE deletes a stored row that clashes on a unique key, then inserts the line from
        // the file.
        loadFile(fileName, "REPLACE", "t_jour", Jour.COLUMNS);
    }

    /**
     * The last day of the driver sent to the payroll export, or null.
     */
    public Date getLastExport(int cleConducteur) {
        try (PreparedStatement stm = connection.prepareStatement("SELECT DERNIER_EXPORT FROM t_conducteur WHERE CLE_CONDUCTEUR = ?")) {
            stm.setInt(1, cleConducteur);
            ResultSet rs = stm.executeQuery();
            if (rs.next() && rs.getDate(1) != null) return new Date(rs.getDate(1).getTime());
        } catch (SQLException ex) {
            TimsLogger.warn("#BddTransport.getLastExport# " + ex);
        }
        return null;
    }

    /**
     * Flags a driver's day to be sent to the payroll export again: the driver's last export goes
     * back to the day before.
     */
    public void updateExportHoroquartz(int cleConducteur, String dateJour) {
        // If the export ends the day before dateJour, dateJour itself is sent again.
        update("updateExportHoroquartz", "UPDATE t_conducteur SET DERNIER_EXPORT = DATE_SUB(?, INTERVAL 1 DAY) WHERE CLE_CONDUCTEUR = ?", dateJour, cleConducteur);
    }

    /**
     * The conflicts of the drivers of an agency (0: all), of a day (yyyy-MM-dd, null: all), of a
     * driver (0: all), the open ones only when openOnly.
     */
    public Vector<fr.bradevio.data.bdd.Conflit> getConflitList(int agencyId, String dateJour, int cleConducteur, boolean openOnly) {
        // The placeholders appear in the same order as the parameters added below; keep the two in
        // step.
        String where = (agencyId != 0 ? " AND d.CLE_AGENCE = ?" : "") + (dateJour != null ? " AND c.DATE_JOUR = ?" : "") + (cleConducteur != 0 ? " AND c.CLE_CONDUCTEUR = ?" : "") + (openOnly ? " AND c.OUVERT = 1" : "");
        Vector<Object> params = new Vector<>();
        if (agencyId != 0) params.add(agencyId);
        if (dateJour != null) params.add(dateJour);
        if (cleConducteur != 0) params.add(cleConducteur);
        return fr.bradevio.data.bdd.Conflit.load(where, params.toArray());
    }

    /**
     * A vehicle's over-speeding events begun from begin to end (days included, null: no bound), by
     * begin.
     */
    public Vector<fr.bradevio.data.bdd.UevSpeed> getSpeedUEV(int cleVehicule, Date begin, Date end) {
        Vector<fr.bradevio.data.bdd.UevSpeed> toReturn = new Vector<>();
        try (PreparedStatement stm = connection.prepareStatement("SELECT * FROM " + fr.bradevio.data.bdd.UevSpeed.table
                + " WHERE CLE_VEHICULE = ? AND (? IS NULL OR DATE(DEBUT) >= ?) AND (? IS NULL OR DATE(DEBUT) <= ?) ORDER BY DEBUT")) {
            stm.setInt(1, cleVehicule);
            // Binds placeholders 2 to 5: begin twice, then end twice, since each bound is used
            // once in its IS NULL test and once in its comparison.
            for (int i = 0; i < 4; i++) {
                Date bound = i < 2 ? begin : end;
                // DATE(DEBUT) drops the time, so both bounds take whole days.
                stm.setDate(i + 2, bound == null ? null : new java.sql.Date(bound.getTime()));
            }
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new fr.bradevio.data.bdd.UevSpeed(rs));
        } catch (SQLException ex) {
            TimsLogger.warn("#BddTransport.getSpeedUEV# " + ex);
        }
        return toReturn;
    }
}
