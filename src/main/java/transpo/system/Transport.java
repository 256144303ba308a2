package transpo.system;

import fr.bradevio.data.BddTransport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.SwingUtilities;

import transpo.system.ui.MainFrameTransport;

/**
 * Application globals and start: settings file, database, save folder.
 */
public class Transport {

    public static BddTransport bdd;
    public static String savePath;
    public static int apiMode = 0;
    public static int debug = 0;

    /**
     * Reads the command line: the first argument is a settings file whose entries become system
     * properties; -api selects the batch mode, -debug N the debug level.
     */
    public static void getArgs(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-api")) apiMode = 1;
            else if (args[i].equals("-debug") && i + 1 < args.length) debug = Integer.parseInt(args[++i]);
            else if (i == 0) loadSettings(args[0]);
        }
    }

    private static void loadSettings(String fileName) {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(fileName)) {
            settings.load(in);
        } catch (Exception ex) {
            TimsLogger.error("#Transport.getArgs# settings file " + fileName + " : " + ex);
        }
        for (String key : settings.stringPropertyNames()) System.setProperty(key, settings.getProperty(key));
    }

    /**
     * Opens the database connection and prepares the save folder.
     */
    public static void init() {
        bdd = BddTransport.getInstance();
        bdd.connect(System.getProperty("db.url"), System.getProperty("db.user"), System.getProperty("db.password"));
        String path = System.getProperty("savePath", System.getProperty("java.io.tmpdir") + File.separator + "tims");
        if (!path.endsWith(File.separator)) path += File.separator;
        new File(path).mkdirs();
        savePath = path;
    }

    public static void main(String[] args) {
        getArgs(args);
        init();
        SwingUtilities.invokeLater(() -> MainFrameTransport.getInstance().setVisible(true));
    }

    public static PerformanceScanner ps = new PerformanceScanner();
}
