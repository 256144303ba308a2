package transpo.system;

/**
 * Stand-in for the licence check: no licence can be had here, so the exploitation level is always
 * refused (the dashboard then shows only its two download widgets). Nothing makes it pass.
 */
public class LicenceManager {

    public static boolean isExploitationLevel() {
        return false;
    }
}
