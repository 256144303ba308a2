/*
 * Drives the dashboard panel PnlAccueil against rows inserted directly into the test database. It
 * covers the lists of drivers and vehicles that are overdue for a download, the card-expiry table
 * with its sort order, colours and printed CSV, and day conflicts between two sources, which are
 * created through GestionChevauchement and settled through the conflict dialogs. Each test uses
 * its own keys in the 1101–1111 range, and these are cleared once before the tests. Dates are
 * relative to today, so the late and expiry thresholds give the same results on any run.
 */
package transpo.system.ui.views;

import static org.junit.jupiter.api.Assertions.*;

import fr.bradevio.component.TableSorter;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import java.awt.Container;
import java.awt.Window;
import java.io.FileWriter;
import java.util.*;
import javax.swing.*;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Constants;
import transpo.system.util.GestionChevauchement;
import transport.report.generator.DJGenerator;

class PnlAccueilTest {

    @BeforeAll
    static void db() throws Exception {
        TestDb.init();
        Transport.apiMode = 1;
        // Only the fixed key ranges are removed, so other data in the test database is left alone.
        TestDb.exec("DELETE FROM t_conducteur WHERE CLE_CONDUCTEUR BETWEEN 1101 AND 1111", "DELETE FROM t_vehicule WHERE CLE_VEHICULE BETWEEN 1101 AND 1103");
        for (String t : new String[] {"t_jour", "t_conflit", "t_activite_conflit_base", "t_activite_conflit_analyse"}) TestDb.exec("DELETE FROM " + t + " WHERE CLE_CONDUCTEUR = 1111");
    }

    /**
     * Returns today plus n days in the database's date format. fr(n) gives the same day in the
     * format the panel displays.
     */
    static String day(int n) {
        return ConversionTime.dateToString(ConversionTime.addDay(new Date(), n), "yyyy-MM-dd");
    }

    static String fr(int n) {
        return ConversionTime.dateFromBDDToFrance(day(n), false, false);
    }

    /**
     * Collects every component of the type at any depth, in layout order, so callers can rely on
     * indices such as lists.get(0) for drivers and lists.get(1) for vehicles.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        // Only two private signatures can be reached: no arguments, or a single int. An int
        // argument is passed boxed and unboxed by invoke.
        var m = o.getClass().getDeclaredMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[] {int.class});
        m.setAccessible(true);
        return m.invoke(o, args);
    }

    @Test
    void opensOnTheDashboardAndListsTheLateDriversAndVehicles() throws Exception {
        // Driver 1101 changed long ago, 1102 only at the epoch (listed as "aucun"), and 1103 just
        // now, so 1103 must not appear. The vehicles were last downloaded 70 days ago, 200 days
        // ago and now.
        TestDb.exec("INSERT INTO t_conducteur (CLE_CONDUCTEUR, NOM, PRENOM, DERNIER_CHANGEMENT) VALUES (1101, 'Tardif', 'Paul', '2001-02-03 10:00:00'), (1102, 'Jamais', 'Luc', '1970-01-01'), (1103, 'Recent', 'Eve', NOW())",
                "INSERT INTO t_vehicule (CLE_VEHICULE, IMMATRICULATION, DERNIER_TELECHARGEMENT) VALUES (1101, 'T11-ORANGE', '" + day(-70) + "'), (1102, 'T11-ROUGE', '" + day(-200) + "'), (1103, 'T11-RECENT', NOW())");
        MainFrameTransport frame = MainFrameTransport.getInstance();
        // Announces an update of t_conducteur before the frame is shown, because the rows were
        // written outside the program's own code.
        Transport.bdd.fireDBChanged(new BddEvent("t_conducteur", Constants.ACTION_TYPE.UPDATE));
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        assertTrue(frame.getView() instanceof PnlAccueil);
        List<JList> lists = all(frame.getView(), JList.class);
        String drivers = lists.get(0).getModel().toString(), vehicles = lists.get(1).getModel().toString();
        assertTrue(drivers.contains("Tardif  Paul (03/02/2001)") && drivers.contains("Jamais  Luc (aucun)") && !drivers.contains("Recent"), drivers);
        int red = vehicles.indexOf("T11-ROUGE (" + fr(-200) + ")");
        // The vehicle from 200 days ago must be listed before the one from 70 days ago, and the
        // recent vehicle must not be listed.
        assertTrue(red >= 0 && red < vehicles.indexOf("T11-ORANGE (" + fr(-70) + ")") && !vehicles.contains("T11-RECENT"), vehicles);
    }

    @Test
    void expirationBoardSortsAndColoursTheCardsDueAndPrints() throws Exception {
        TestDb.exec("INSERT INTO t_conducteur (CLE_CONDUCTEUR, NOM, PRENOM, NUMERO_CARTE, DATE_FIN_VALIDITE_CARTE, RENOUVELLEMENT, DATE_ADR) VALUES "
                + "(1104, 'EchA', 'Trente', 'C1104', '" + day(30) + "', 0, '" + day(3) + "'), (1105, 'EchB', 'Expiree', 'C1105', '" + day(-5) + "', 0, NULL), "
                + "(1106, 'EchC', 'Cinq', 'C1106', '" + day(5) + "', 0, NULL), (1107, 'EchD', 'Loin', 'C1107', '" + day(200) + "', 0, NULL), "
                + "(1108, 'EchE', 'Vieux', 'C1108', '1999-12-31', 0, NULL), (1109, 'EchF', 'Renouvele', 'C1109', '" + day(2) + "', 1, NULL), (1110, 'EchG', 'SansDate', NULL, NULL, 0, NULL)");
        // Resets the driver list so the panel built next reads the newly inserted drivers.
        Conducteur.setList(null);
        PnlAccueil panel = new PnlAccueil();
        JTable table = (JTable) call(panel, "getTblDriver");
        List<String> rows = new ArrayList<>();
        for (Map<String, ?> row : ((TableSorter) table.getModel()).getData())
            if (((String) row.get("Nom")).startsWith("Ech")) rows.add(row.get("Prénom") + " " + row.get("Fin de validité de la carte_ID"));
        // Only three cards qualify: expired, due in 5 days and due in 30 days. The cards due in
        // 200 days, dated in the distant past, already renewed or without a date are left out, and
        // the listed ones sort as −1, 10, 60.
        assertEquals(List.of("Expiree -1", "Cinq 10", "Trente 60"), rows);
        // Looks up the row of EchA. If it were missing, getValueAt would eventually throw instead
        // of looping forever.
        int r = 0;
        while (!"EchA".equals(table.getValueAt(r, 0))) r++;
        // The card of EchA, due in 30 days, gets the OK background in column 3, while column 11
        // gets the alert background for the same row, whose ADR date is 3 days away.
        assertEquals(MainFrameTransport.BG_COLOR_OK_DEFAULT, table.prepareRenderer(table.getCellRenderer(r, 3), r, 3).getBackground());
        assertEquals(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT, table.prepareRenderer(table.getCellRenderer(r, 11), r, 11).getBackground());
        // Both ADR columns exist but are hidden by having zero width.
        assertEquals(0, table.getColumn("ADR").getWidth() + table.getColumn("ADR_ID").getWidth());

        // Printing opens a JasperReports viewer window, which the loop below finds among the open
        // windows.
        SwingUtilities.invokeAndWait(((JButton) call(panel, "getBtnPrint"))::doClick);
        JFrame viewer = null;
        for (Window w : Window.getWindows()) if (w instanceof net.sf.jasperreports.view.JasperViewer && w.isShowing()) viewer = (JFrame) w;
        // The JasperPrint is only held in the viewer's private viewerContext field, so reflection
        // reads it out, and DJGenerator writes it as t11.csv under Transport.savePath.
        var context = JRViewer.class.getDeclaredField("viewerContext");
        context.setAccessible(true);
        DJGenerator.write(((JRViewerController) context.get(all(viewer, JRViewer.class).get(0))).getJasperPrint(), "csv", Transport.savePath, "t11");
        viewer.dispose();
        String csv = java.nio.file.Files.readString(java.nio.file.Path.of(Transport.savePath + "t11.csv"));
        // The printout has a title line and lists only the due cards, in the same order as the
        // table, with dates in display format.
        assertTrue(csv.startsWith("Renouvellement des cartes") && csv.contains("EchB,Expiree,C1105," + fr(-5) + "\nEchC,Cinq,C1106," + fr(5) + "\n") && !csv.contains("EchD"), csv);
    }

    /** Reads a day of driver 1111 as the program does; activities "type start end" separated by "; ". */
    static void read(String day, String source, int km, String spec) throws Exception {
        Vector<ActiviteConducteur> acts = new Vector<>();
        for (String a : spec.split("; ")) {
            String[] f = a.split(" ");
            // Every activity is a single-driver activity from an inserted card, tagged with the
            // given source name.
            acts.add(new ActiviteConducteur(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), "CONDUCTEUR", "SEUL", "INSEREE", "C", source));
        }
        // The writer is closed before loadJourFile runs, so the day file is complete when it is
        // loaded. The GestionChevauchement constructor does all the work, and its object is not
        // kept.
        try (FileWriter fJour = new FileWriter(Transport.savePath + "jours11.txt")) {
            new GestionChevauchement(acts, Conducteur.getByKey(1111), day, km, fJour, source);
        }
        Transport.bdd.loadJourFile(Transport.savePath + "jours11.txt");
    }

    @Test
    void conflictsAreListedShownAndSettled() throws Exception {
        TestDb.exec("INSERT INTO t_conducteur (CLE_CONDUCTEUR, NOM, PRENOM) VALUES (1111, 'Conflit', 'Anne')");
        for (String d : new String[] {"2032-03-01", "2032-03-02"}) {
            // The card file has type 1 from minute 300 to 600, and the disc has type 2 from minute
            // 400 to 500 inside that span. The overlap produces one conflict on each of the two
            // days.
            read(d, "C_11.C1B", 120, "4 0 300; 1 300 600; 4 600 1440");
            read(d, "disque.jpg", 80, "4 0 400; 2 400 500; 4 500 1440");
        }
        // Packs the three counts into one number (conflicts·10000 + base·100 + analysed), which
        // stays unambiguous while each count is below 100.
        String stored = "SELECT (SELECT COUNT(*) FROM t_conflit WHERE CLE_CONDUCTEUR = 1111) * 10000 + (SELECT COUNT(*) FROM t_activite_conflit_base WHERE CLE_CONDUCTEUR = 1111) * 100"
                + " + (SELECT COUNT(*) FROM t_activite_conflit_analyse WHERE CLE_CONDUCTEUR = 1111)";
        int once = TestDb.count(stored);
        // Reading the same disc day again must not add a conflict or any conflict activities.
        read("2032-03-01", "disque.jpg", 80, "4 0 400; 2 400 500; 4 500 1440");
        assertEquals(once, TestDb.count(stored));
        PnlAccueil panel = new PnlAccueil();
        JTable conflicts = (JTable) call(panel, "getTableConflit");
        int r = 0;
        while (!"Conflit   Anne".equals(conflicts.getValueAt(r, 0))) r++;
        // Opens the detail of the chosen conflict directly through the private method, without a
        // mouse click.
        call(panel, "detailConflit", r);
        DialogDetailConflit shown = null;
        for (Window w : Window.getWindows()) if (w instanceof DialogDetailConflit && w.isShowing()) shown = (DialogDetailConflit) w;
        List<JTable> versions = all(shown, JTable.class);
        // Row 1 of the stored version is driving, and row 1 of the analysed version is work
        // starting at 06:40, which is minute 400.
        assertEquals(List.of("Conduite", "Travail", "06:40"), List.of(versions.get(0).getValueAt(1, 0), versions.get(1).getValueAt(1, 0), versions.get(1).getValueAt(1, 1)));
        shown.dispose();

        // Every dialog step runs on the event thread because the dialog and its buttons are Swing
        // components.
        SwingUtilities.invokeAndWait(() -> {
            DialogGestionConflit dialog = new DialogGestionConflit(MainFrameTransport.getInstance());
            JTable table = all(dialog.getContentPane(), JTable.class).get(0);
            table.setRowSelectionInterval(0, 0);
            for (JButton b : all(dialog.getContentPane(), JButton.class)) if (b.getText().equals("Détail")) b.doClick();
            Window[] detail = dialog.getOwnedWindows();
            // The detail window must be owned by the conflicts dialog, so it opens on top of that
            // dialog and not of the main frame.
            assertTrue(detail.length == 1 && detail[0] instanceof DialogDetailConflit && detail[0].isShowing(), "detail over the conflicts window");
            detail[0].dispose();
            for (String button : new String[] {"Garder la version analysée", "Garder la version enregistrée"}) {
                // Each button settles the first remaining row of this driver. The analysed version
                // is kept for the first day and the stored version for the second, which the
                // t_jour checks below confirm.
                int i = 0;
                while (!"Conflit   Anne".equals(table.getValueAt(i, 0))) i++;
                table.setRowSelectionInterval(i, i);
                for (JButton b : all(dialog.getContentPane(), JButton.class)) if (b.getText().equals(button)) b.doClick();
            }
        });
        // Settling must remove the conflict and both of its activity sets.
        for (String t : new String[] {"t_conflit", "t_activite_conflit_base", "t_activite_conflit_analyse"}) assertEquals(0, TestDb.count("SELECT COUNT(*) FROM " + t + " WHERE CLE_CONDUCTEUR = 1111"));
        // Keeping the analysed version replaces the day with the disc data: 100 minutes of type 2
        // (400–500), 80 km and the disc as source.
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_jour WHERE CLE_CONDUCTEUR = 1111 AND DATE_JOUR = '2032-03-01' AND CUMUL_1 = 0 AND CUMUL_2 = 100 AND KM = 80 AND NOM_SOURCE = 'disque.jpg'"));
        // Keeping the stored version leaves the card data: 300 minutes of type 1 and 120 km.
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_jour WHERE CLE_CONDUCTEUR = 1111 AND DATE_JOUR = '2032-03-02' AND CUMUL_1 = 300 AND CUMUL_2 = 0 AND KM = 120"));
    }
}
