package transpo.system.util;

/**
 * Static helpers shared by the program.
 */
public class Fonctions {

    /**
     * True when the new value differs from the old one, nulls included.
     */
    public static boolean fieldChange(String newValue, String oldValue) {
        return newValue == null ? oldValue != null : !newValue.equals(oldValue);
    }
}
