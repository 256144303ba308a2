/*
 * Writes timestamped log lines to standard error, one per call, as date, level and message. info,
 * warn and error always print; debug prints from Transport.debug 1 and verbose from 2, so level 1
 * gives debug lines only and level 2 gives both.
 */
package transpo.system;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log lines on the standard error; debug and verbose lines only from the matching
 * Transport.debug level.
 */
public class TimsLogger {

    private static void log(String level, String message) {
        System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + level + " " + message);
    }

    public static void verbose(String message) {
        if (Transport.debug > 1) log("VERBOSE", message);
    }

    /**
     * Wraps the location in # marks like the other log prefixes, then applies the verbose level
     * test.
     */
    public static void verbose(String where, String message) {
        verbose("#" + where + "# " + message);
    }

    public static void debug(String message) {
        if (Transport.debug > 0) log("DEBUG", message);
    }

    public static void info(String message) {
        log("INFO", message);
    }

    public static void warn(String message) {
        log("WARN", message);
    }

    public static void error(String message) {
        log("ERROR", message);
    }
}
