/*
 * Tests the vehicle views of the main frame for vehicle 1201. The class setup inserts one
 * overspeed, one event, one day, one comment and speed detail rows, then selects the vehicle
 * through the chooser opened by the first item of menu 1. The tests then open the speed view (item
 * 1), the event view (item 2) and the speed chart dialog (item 3) on the shared static frame. The
 * teardown puts the dashboard back so the frame is left in its usual view for other test classes.
 */
package transpo.system.ui.views.vehicule;

import static org.junit.jupiter.api.Assertions.*;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Vehicule;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.swing.*;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.PnlAccueil;

class VehicleViewsTest {

    static MainFrameTransport frame;

    @BeforeAll
    static void db() throws Exception {
        TestDb.init();
        // Produces "0;1;…;59", which is used as the speed text of each detail minute.
        String s = IntStream.range(0, 60).mapToObj(String::valueOf).collect(Collectors.joining(";"));
        for (String t : new String[] {"t_uev_vitesse", "t_uev_evenement_defaut", "t_uev_vitesse_detail", "t_jour_uev"}) TestDb.exec("DELETE FROM " + t + " WHERE CLE_VEHICULE = 1201");
        TestDb.exec("DELETE FROM t_vehicule WHERE CLE_VEHICULE = 1201", "DELETE FROM t_conducteur WHERE CLE_CONDUCTEUR = 1201", "DELETE FROM DAILY_VEHICLE_COMMENT WHERE VEHICLE_ID = 1201",
                "INSERT INTO t_vehicule (CLE_VEHICULE, IMMATRICULATION) VALUES (1201, 'T12-VUE')",
                "INSERT INTO t_conducteur (CLE_CONDUCTEUR, NOM, PRENOM) VALUES (1201, 'T12NOM', 'Paul')",
                "INSERT INTO t_uev_vitesse (CLE_VEHICULE, DEBUT, FIN, VITESSE_MAX, VITESSE_MOYENNE) VALUES (1201, '2024-12-03 10:00:00', '2024-12-03 10:02:00', 112, 95)",
                "INSERT INTO t_uev_evenement_defaut (CLE_VEHICULE, TYPE, OBJET, DEBUT, FIN) VALUES (1201, 7, 1, '2024-12-03 11:00:00', '2024-12-03 11:05:00')",
                "INSERT INTO t_jour_uev (CLE_VEHICULE, JOUR, KM, KM_JOUR) VALUES (1201, '2024-12-03', 45678, 321)",
                "INSERT INTO DAILY_VEHICLE_COMMENT (VEHICLE_ID, DAY, COMM) VALUES (1201, '2024-12-03', 'pneu crev\u00e9')",
                "INSERT INTO t_uev_vitesse_detail VALUES (1201, '2025-01-02', 600, '" + s + "'), (1201, '2025-01-02', 601, '" + s + "'), (1201, '2024-12-03', 0, '" + s + "')");
        Conducteur.setList(null);
        frame = MainFrameTransport.getInstance();
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        Vehicule vehicle = Vehicule.getVehicule(null, 1201);
        // The click only returns after the chooser is closed, so it is queued with invokeLater
        // while waitFor finds the JOptionPane.
        SwingUtilities.invokeLater(item(0)::doClick);
        JOptionPane pane = waitFor(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> {
            // Setting the input value and then OK_OPTION closes the chooser as though the vehicle
            // had been picked.
            pane.setInputValue(vehicle);
            pane.setValue(JOptionPane.OK_OPTION);
        });
    }

    @AfterAll
    static void dashboard() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.setView(new PnlAccueil()));
    }

    @Test
    void aDriverChosenInColumn5IsStoredAndShownAgain() throws Exception {
        String[] tables = {"t_uev_vitesse", "t_uev_evenement_defaut"};
        for (int v = 0; v < 2; v++) {
            JTable table = open(v + 1);
            assertEquals(1, table.getRowCount());
            // Column 3 holds the maximum speed 112 in the speed view and the type text "0x07" in
            // the event view.
            assertEquals(v == 0 ? (Object) 112 : "0x07", table.getValueAt(0, 3));
            assertEquals("Aucun", table.getValueAt(0, 5));
            edit(table, Conducteur.getByKey(1201));
            // TestDb.count returns the first integer of the first row, so here it returns the
            // stored driver key, which must be 1201.
            assertEquals(1201, TestDb.count("SELECT CLE_CONDUCTEUR FROM " + tables[v] + " WHERE CLE_VEHICULE = 1201"));
            table = open(v + 1);
            assertEquals("T12NOM Paul", table.getValueAt(0, 5).toString());
            // Picking "Aucun" clears the driver. COUNT of the column ignores nulls and therefore
            // returns 0.
            edit(table, "Aucun");
            assertEquals(0, TestDb.count("SELECT COUNT(CLE_CONDUCTEUR) FROM " + tables[v] + " WHERE CLE_VEHICULE = 1201"));
        }
    }

    @Test
    void aClickOnARowsDateShowsTheVehiclesDay() throws Exception {
        JTable table = open(1);
        PnlSpeedUEV speeds = (PnlSpeedUEV) frame.getView();
        // setVehicle and loadData are called again below, and the listener count must not grow, so
        // reloading does not register another mouse listener.
        int listeners = table.getMouseListeners().length;
        Vehicule vehicle = Vehicule.getVehicule(null, 1201);
        SwingUtilities.invokeAndWait(() -> {
            speeds.setVehicle(vehicle);
            speeds.loadData();
            table.changeSelection(0, 0, false, false);
            // A single click at (5, 5) falls in row 0, column 0 (the date cell), after that row
            // has been selected.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        assertEquals(listeners, table.getMouseListeners().length);
        String text = find(frame.getView(), JTextArea.class).getText();
        // The text area shows the day's odometer, its distance and its comment.
        assertTrue(text.contains("45678 km") && text.contains("321 km") && text.contains("pneu crev\u00e9"), text);
    }

    @Test
    void theSpeedChartListsTheDaysInDateOrderAndDrawsTheChosenOne() throws Exception {
        // The chart dialog is waited for, so the click is queued in the same way as the vehicle
        // chooser.
        SwingUtilities.invokeLater(item(3)::doClick);
        DialogSpeedNew dialog = waitFor(DialogSpeedNew.class);
        JList<?> days = find(dialog, JList.class);
        assertEquals("03/12/2024", days.getModel().getElementAt(0));
        assertEquals("02/01/2025", days.getModel().getElementAt(1));
        SwingUtilities.invokeAndWait(() -> days.setSelectedIndex(1));
        XYDataset data = find(dialog, ChartPanel.class).getChart().getXYPlot().getDataset();
        // The selected day gives 24 points in the first series.
        assertEquals(24, data.getItemCount(0));
        assertEquals(5, data.getYValue(0, 1));
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    static JMenuItem item(int i) {
        return frame.getJMenuBar().getMenu(1).getItem(i);
    }

    static JTable open(int i) throws Exception {
        SwingUtilities.invokeAndWait(item(i)::doClick);
        return find(frame.getView(), JTable.class);
    }

    static void edit(JTable table, Object choice) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            table.editCellAt(0, 5);
            ((JComboBox<?>) table.getEditorComponent()).setSelectedItem(choice);
            // Selecting an item may already have ended the edit. Otherwise, stopCellEditing
            // commits the choice.
            if (table.isEditing()) table.getCellEditor().stopCellEditing();
        });
    }

    static <T> T waitFor(Class<T> type) throws InterruptedException {
        // Checks every window other than the frame up to 100 times, 50 ms apart (about 5 seconds),
        // matching either the window itself or a component inside it.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
            for (Window w : Window.getWindows()) {
                T found = type.isInstance(w) ? type.cast(w) : find(w, type);
                if (w != frame && w.isShowing() && found != null) return found;
            }
        // fail always throws, and its generic return type only satisfies the compiler.
        return fail("no " + type.getSimpleName());
    }

    static <T> T find(Container c, Class<T> type) {
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }
}
