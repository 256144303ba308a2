/*
 * Reads the program's texts from the tims bundle, loaded once when the class initialises; a
 * missing key comes back as the key itself, and the second form fills placeholder {0} with one
 * value.
 */
package transpo.system.ui.resources.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the program, from the bundle beside this class.
 */
public class LanguageTranslator {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("transpo.system.ui.resources.i18n.tims");

    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }

    public static String getString(String key, String param) {
        // Doubling each apostrophe keeps it literal; without this, MessageFormat reads "l'agence
        // {0}" as a quote, drops the apostrophe and leaves {0} unfilled.
        return MessageFormat.format(getString(key).replace("'", "''"), param);
    }
}
