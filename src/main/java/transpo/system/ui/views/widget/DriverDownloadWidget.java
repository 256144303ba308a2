/*
 * A dashboard block that lists the drivers the database reports as late for a card download. Each
 * line gives the name, the first name and the last download date. build creates the panel once and
 * fills it; load clears and refills the shared list model, and the list shows the changes.
 * lastDownload is package-visible and reused by the vehicle widget.
 */
package transpo.system.ui.views.widget;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * The drivers late for their card download: name, first name and last download ("aucun" when
 * none).
 */
public class DriverDownloadWidget implements TimsWidget {

    /**
     * The epoch timestamp, in the text form the database returns, marks an item that was never
     * downloaded.
     */
    static final String NO_DOWNLOAD = "1970-01-01 00:00:00.0";
    private final DefaultListModel<String> model = new DefaultListModel<>();
    private JPanel panel = null;

    @Override
    public Component build() {
        // A second call returns the same panel without reloading.
        if (panel == null) {
            panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString("dashboard.driverDownload")));
            panel.add(new JScrollPane(new JList<>(model)), BorderLayout.CENTER);
            load();
        }
        return panel;
    }

    @Override
    public void load() {
        // Clearing first makes a reload replace the list rather than add to it.
        model.clear();
        for (Conducteur driver : Transport.bdd.getConducteurRougeList())
            model.addElement(driver.getNom() + "  " + driver.getPrenom() + " (" + lastDownload(driver.getDernierChangement()) + ")");
    }

    /**
     * A last-download timestamp as French text, "aucun" for the epoch (never downloaded).
     */
    static String lastDownload(String timestamp) {
        // The match is exact text, so any other spelling of the epoch is formatted as an ordinary
        // date.
        return NO_DOWNLOAD.equals(timestamp) ? LanguageTranslator.getString("dashboard.noDownload") : ConversionTime.dateFromBDDToFrance(timestamp, false, false);
    }
}
