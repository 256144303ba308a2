/*
 * Builds the application's single main window. A menu bar has File, Vehicles and Help entries that
 * open file reading, a vehicle-unit download, vehicle views and a change log, and a central area
 * holds one ViewPanel at a time. setView is the one path for swapping views: it closes and removes
 * the old view, retitles the window and makes the new view load its data. The vehicle picked
 * through chooseVehicle is kept in a field and shared by every Vehicles menu action, each of which
 * asks for a vehicle first when none is set. Database changes rebuild the dashboard only while it
 * is the view on screen.
 */
package transpo.system.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.Vehicule;

import transpo.system.uev.VuFileParser;
import transpo.system.uev.comm.UEVAcquisition;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogChange;
import transpo.system.ui.views.DialogProgress;
import transpo.system.ui.views.PnlAccueil;
import transpo.system.ui.views.vehicule.DialogSpeedNew;
import transpo.system.ui.views.vehicule.PnlEventsFaultsUev;
import transpo.system.ui.views.vehicule.PnlSpeedUEV;
import transpo.system.ui.views.vehicule.PnlVehicleDay;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.reader.FileReadManager;

/**
 * The main window: a menu bar and a central area showing one view at a time.
 */
public class MainFrameTransport extends JFrame {

    /**
     * Background colours for the expired, near-expiry and OK states, read by DriverStateRenderer.
     */
    public static final Color BG_COLOR_TOO_LATE_DEFAULT = new Color(255, 120, 120);
    public static final Color BG_COLOR_ALERTE_DEFAULT = new Color(255, 190, 90);
    public static final Color BG_COLOR_OK_DEFAULT = new Color(140, 220, 140);
    /** Number of files being sent to the server. */
    public static final AtomicInteger copying = new AtomicInteger();
    /**
     * Set on the first getInstance call and returned by every later one.
     */
    private static MainFrameTransport instance;
    private ViewPanel view;
    /** The vehicle chosen in the Vehicles menu. */
    private Vehicule vehicle;

    /**
     * Builds the window on the first call, so later calls get the same frame with its menus and
     * current view.
     */
    public static MainFrameTransport getInstance() {
        if (instance == null) instance = new MainFrameTransport();
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the frame.
     */
    private MainFrameTransport() {
        super(LanguageTranslator.getString("app.title"));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu(LanguageTranslator.getString("menu.file"));
        JMenuItem read = new JMenuItem(LanguageTranslator.getString("menu.readFiles"));
        read.addActionListener(e -> FileReadManager.getInstance().selectFile());
        file.add(read);
        JMenuItem download = new JMenuItem(LanguageTranslator.getString("menu.downloadUev"));
        download.addActionListener(e -> downloadUev());
        file.add(download);
        bar.add(file);
        JMenu vehicles = new JMenu(LanguageTranslator.getString("menu.vehicles"));
        JMenuItem choose = new JMenuItem(LanguageTranslator.getString("menu.chooseVehicle"));
        choose.addActionListener(e -> chooseVehicle());
        vehicles.add(choose);
        JMenuItem speeds = new JMenuItem(LanguageTranslator.getString("vehicle.speed"));
        speeds.addActionListener(e -> {
            // getVehicle prompts when no vehicle is set; if the prompt is cancelled it stays null
            // and no view opens.
            if (getVehicle() == null) return;
            PnlSpeedUEV panel = new PnlSpeedUEV();
            panel.setVehicle(vehicle);
            setView(panel);
        });
        vehicles.add(speeds);
        JMenuItem eventsFaults = new JMenuItem(LanguageTranslator.getString("vehicle.eventsFaults"));
        eventsFaults.addActionListener(e -> {
            if (getVehicle() == null) return;
            PnlEventsFaultsUev panel = new PnlEventsFaultsUev();
            panel.setVehicle(vehicle);
            setView(panel);
        });
        vehicles.add(eventsFaults);
        JMenuItem speedDetail = new JMenuItem(LanguageTranslator.getString("menu.speedDetail"));
        speedDetail.addActionListener(e -> {
            // Opens a dialog on the chosen vehicle's speed details instead of replacing the
            // central view.
            if (getVehicle() != null) new DialogSpeedNew(this, UevSpeed.loadDetails(vehicle.getCleVehicule()));
        });
        vehicles.add(speedDetail);
        bar.add(vehicles);
        JMenu help = new JMenu(LanguageTranslator.getString("menu.help"));
        JMenuItem changes = new JMenuItem(LanguageTranslator.getString("new.changelog"));
        changes.addActionListener(e -> new DialogChange().setVisible(true));
        help.add(changes);
        bar.add(help);
        setJMenuBar(bar);
        setSize(1024, 700);
        setLocationRelativeTo(null);
        // Opens on the dashboard, built again when the database changes.
        setView(new PnlAccueil());
        // The rebuild is posted with invokeLater so Swing components change on the event thread,
        // whichever thread reports the database change; other views are left untouched.
        BddTransport.getInstance().addDBListener(e -> SwingUtilities.invokeLater(() -> {
            if (view instanceof PnlAccueil) setView(new PnlAccueil());
        }));
    }

    /**
     * Downloads the vehicle unit on the serial line off the Swing thread, with a progress window,
     * then reads the downloaded file.
     */
    private void downloadUev() {
        // The dialog is shown before the worker starts so the acquisition has a view to report
        // progress into.
        DialogProgress progress = new DialogProgress(this, LanguageTranslator.getString("menu.downloadUev"));
        progress.setVisible(true);
        // process runs on a separate named thread so the window stays responsive during the
        // transfer.
        new Thread(() -> {
            UEVAcquisition acquisition = new UEVAcquisition();
            acquisition.setProgressView(progress);
            int result = acquisition.process();
            // The dialog is disposed on the Swing thread whatever the result code.
            SwingUtilities.invokeLater(progress::dispose);
            // On READ_SUCCESS the download is read from temp.V1B in the working directory; any
            // other code is put into the error message text.
            if (result == VuFileParser.READ_SUCCESS) FileReadManager.getInstance().addFile(new File("temp.V1B"), null);
            else MessageSystemManager.error(this, LanguageTranslator.getString("uev.download.error", String.valueOf(result)), LanguageTranslator.getString("menu.downloadUev"));
        }, "uev download").start();
    }

    /**
     * Shows a view in the central area, closing the one it replaces.
     */
    public void setView(ViewPanel panel) {
        // The old view gets close before it leaves the content pane; on the very first call there
        // is no old view.
        if (view != null) {
            view.close();
            getContentPane().remove(view);
        }
        view = panel;
        getContentPane().add(panel, BorderLayout.CENTER);
        // Title becomes the app title, " - " and the view's name.
        setTitle(LanguageTranslator.getString("app.title") + " - " + panel.getViewName());
        // Data is loaded once the panel is in place; revalidate and repaint then lay out and draw
        // the new content.
        panel.loadData();
        revalidate();
        repaint();
    }

    public ViewPanel getView() {
        return view;
    }

    /**
     * Asks which vehicle the Vehicles menu's views show.
     */
    private void chooseVehicle() {
        // Lists every vehicle from Vehicule.loadList with the current one preselected; the dialog
        // returns null on cancel.
        Object chosen = JOptionPane.showInputDialog(this, LanguageTranslator.getString("menu.chooseVehicle"), LanguageTranslator.getString("menu.vehicles"),
                JOptionPane.QUESTION_MESSAGE, null, Vehicule.loadList().toArray(), vehicle);
        // Cancel keeps the previous choice instead of clearing it.
        if (chosen != null) vehicle = (Vehicule) chosen;
    }

    /**
     * The chosen vehicle, asked first when none is chosen yet (null when still none).
     */
    private Vehicule getVehicle() {
        if (vehicle == null) chooseVehicle();
        return vehicle;
    }

    /**
     * Shows the current vehicle's day (dd/MM/yyyy): its odometer, distance and comments.
     */
    public void setActiviteVehicule(String date) {
        // A null day or no chosen vehicle leaves the current view; unlike the menu actions, this
        // method does not prompt for a vehicle.
        Date day = ConversionTime.stringToDate(date, "dd/MM/yyyy");
        if (vehicle != null && day != null) setView(new PnlVehicleDay(vehicle, day));
    }
}
