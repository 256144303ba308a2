/*
 * A dashboard block that lists vehicles late for their unit download, red ones first and then
 * orange ones, each with its registration and last download. load counts the red vehicles into
 * redCount. The renderer paints rows below that index in the too-late colour and the rest in the
 * alert colour, so the loop order and the count must stay in step.
 */
package transpo.system.ui.views.widget;

import fr.bradevio.data.bdd.Vehicule;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * The vehicles late for their unit download, the red ones (past vehicle.red.threshold) before the
 * orange ones, each with its last download.
 */
public class VehicleDownloadWidget implements TimsWidget {

    private final DefaultListModel<String> model = new DefaultListModel<>();
    /**
     * Counts the leading red rows, read on every paint; with 3 red and 2 orange, rows 0 to 2 get
     * the too-late colour and rows 3 and 4 the alert colour.
     */
    private int redCount = 0;
    private JPanel panel = null;

    @Override
    public Component build() {
        if (panel == null) {
            JList<String> list = new JList<>(model);
            list.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                    Component c = super.getListCellRendererComponent(l, value, index, selected, focus);
                    // Selected rows keep the selection background, so the chosen row stays
                    // visible.
                    if (!selected) c.setBackground(index < redCount ? MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT : MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
                    return c;
                }
            });
            panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString("dashboard.vehicleDownload")));
            panel.add(new JScrollPane(list), BorderLayout.CENTER);
            load();
        }
        return panel;
    }

    @Override
    public void load() {
        model.clear();
        // Reset together with the model, so a reload with fewer red vehicles does not colour
        // orange rows red.
        redCount = 0;
        for (Vehicule v : Transport.bdd.getVehiculeRougeList()) {
            add(v);
            redCount++;
        }
        for (Vehicule v : Transport.bdd.getVehiculeOrangeList()) add(v);
    }

    private void add(Vehicule v) {
        // Uses the driver widget's epoch rule, so a vehicle never downloaded shows the "no
        // download" text.
        model.addElement(v.getRegistrationNumber() + " (" + DriverDownloadWidget.lastDownload(v.getLastDownload()) + ")");
    }
}
