package transpo.system;

import fr.bradevio.data.BddTransport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.SwingUtilities;

import transpo.system.automatic.AbstractAutomaticWarning;
import transpo.system.mail.MailSender;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.messaging.MessageSystemManager;

/**
 * Application globals and start: settings file, database, save folder.
 */
public class Transport {

    public static BddTransport bdd;
    public static String savePath;
    public static int apiMode = 0;
    public static int debug = 0;
    public static PerformanceScanner ps = new PerformanceScanner();
    public static final Resources res = new Resources();

    /**
     * Paths of the program's images on the class path.
     */
    public static class Resources {

        public String getResourceString(String key) {
            return "transpo/system/ui/resources/images/" + key + ".png";
        }
    }

    /**
     * Reads the command line: the first argument is a settings file whose entries become system
     * properties; -api selects the batch mode, -debug N the debug level.
     */
    public static void getArgs(String[] args) {
        for (int i = 0; i < args.length; i++) {
            // Flags are recognised anywhere, and only a first argument that is not a flag is the
            // settings file. A trailing -debug is ignored, and a non-numeric level throws
            // NumberFormatException.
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
        // An unreadable file sets nothing. File entries override system properties of the same
        // name.
        for (String key : settings.stringPropertyNames()) System.setProperty(key, settings.getProperty(key));
    }

    /**
     * Opens the database connection and prepares the save folder.
     */
    public static void init() {
        bdd = BddTransport.getInstance();
        bdd.connect(System.getProperty("db.url"), System.getProperty("db.user"), System.getProperty("db.password"));
        // The default folder is tims under the temporary directory.
        String path = System.getProperty("savePath", System.getProperty("java.io.tmpdir") + File.separator + "tims");
        // The trailing separator lets callers append a file name directly.
        if (!path.endsWith(File.separator)) path += File.separator;
        new File(path).mkdirs();
        savePath = path;
    }

    public static void main(String[] args) {
        // Settings must be loaded before init, which reads db.* and savePath from system
        // properties.
        getArgs(args);
        init();
        if (apiMode == 1) runWarnings();
        else SwingUtilities.invokeLater(() -> MainFrameTransport.getInstance().setVisible(true));
    }

    /**
     * API mode: runs the warnings named in the warnings setting (classes of
     * transpo.system.automatic) in order and mails their joined texts and attachments to the
     * mail.to addresses; nothing is mailed when no warning has a text. A warning that fails is
     * reported through MessageSystemManager (mailed to admin.mail) and the others still run.
     */
    private static void runWarnings() {
        // Set before any warning runs, so their failures are reported at the API level.
        MessageSystemManager.setMessageLevel(MessageSystemManager.API_LEVEL);
        String text = "";
        ArrayList<File> attachments = new ArrayList<>();
        for (String name : System.getProperty("warnings", "").split(",")) {
            // Skips empty entries, such as an unset setting or a trailing comma.
            if (name.isBlank()) continue;
            try {
                // Each name must be a class of transpo.system.automatic with a no-argument
                // constructor.
                AbstractAutomaticWarning warning = (AbstractAutomaticWarning) Class.forName("transpo.system.automatic." + name.trim()).getDeclaredConstructor().newInstance();
                warning.execute();
                // Texts are joined with no separator.
                if (warning.getWarnContent() != null) text += warning.getWarnContent();
                // A warning that throws here has already added its text to the mail.
                attachments.addAll(warning.getAttachment());
            } catch (Exception ex) {
                MessageSystemManager.error(null, "#Transport.runWarnings# " + name.trim() + " : " + ex, LanguageTranslator.getString("message.error"));
            }
        }
        // Attachments alone never trigger a mail.
        if (text.isEmpty()) return;
        try {
            // mail.to is split on commas, with the surrounding spaces removed. An unset setting
            // gives a single empty address.
            new MailSender().sendMessage(new ArrayList<>(Arrays.asList(System.getProperty("mail.to", "").trim().split("\\s*,\\s*"))),
                    LanguageTranslator.getString("mail.subject", bdd.getCompany().getNomSociete()), text, attachments, false);
        } catch (Exception ex) {
            // A mail failure is only logged, and the warnings' results are not kept.
            TimsLogger.error("#Transport.runWarnings# mail : " + ex);
        }
    }
}
