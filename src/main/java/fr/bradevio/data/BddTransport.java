package fr.bradevio.data;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.Vehicule;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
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
            company = null;
        } catch (SQLException ex) {
            TimsLogger.error("#BddTransport.connect# " + url + " : " + ex);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * The company whose database the connection is on (the first one when none names it).
     */
    public Societe getCompany() {
        if (company == null) {
            try (PreparedStatement stm = connection.prepareStatement("SELECT NOM, MAIL, BASE FROM t_societe ORDER BY BASE <> ?, CLE_SOCIETE LIMIT 1")) {
                stm.setString(1, connection.getCatalog());
                ResultSet rs = stm.executeQuery();
                if (rs.next()) company = new Societe(rs.getString("NOM"), rs.getString("MAIL"), rs.getString("BASE"));
            } catch (SQLException ex) {
                TimsLogger.warn("#BddTransport.getCompany# " + ex);
            }
        }
        return company;
    }

    public void addDBListener(Consumer<BddEvent> listener) {
        listeners.add(listener);
    }

    public void fireDBChanged(BddEvent event) {
        for (Consumer<BddEvent> listener : listeners) listener.accept(event);
    }

    public void showTimeout() {
        MessageSystemManager.error(null, LanguageTranslator.getString("bdd.timeout"), LanguageTranslator.getString("message.error"));
    }

    /**
     * Escapes quotes and backslashes of a value written into SQL text.
     */
    public String addSlashes(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    /**
     * Moves the connection to the database of the company of that name.
     */
    public void changeDB(String companyName, boolean b) {
        if (getCompany() != null && getCompany().getNomSociete().equals(companyName)) return;
        try (PreparedStatement stm = connection.prepareStatement("SELECT NOM, MAIL, BASE FROM t_societe WHERE NOM = ?")) {
            stm.setString(1, companyName);
            ResultSet rs = stm.executeQuery();
            if (rs.next()) {
                connection.setCatalog(rs.getString("BASE"));
                company = new Societe(rs.getString("NOM"), rs.getString("MAIL"), rs.getString("BASE"));
            }
        } catch (SQLException ex) {
            TimsLogger.warn("#BddTransport.changeDB# " + ex);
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
        Vector<Vehicule> list = Vehicule.getDownloadBefore(thresholdDay("vehicle.orange.threshold", 60));
        list.removeAll(getVehiculeRougeList());
        return list;
    }

    private static String thresholdDay(String setting, int byDefault) {
        int days = Integer.parseInt(System.getProperty(setting, String.valueOf(byDefault)).trim());
        return ConversionTime.dateToString(ConversionTime.addDay(new Date(), -days), "yyyy-MM-dd");
    }
}
