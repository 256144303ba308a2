package fr.bradevio.conversion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date conversions.
 */
public class ConversionTime {

    /**
     * A tachograph time: seconds since 1970 UTC (unsigned).
     */
    public static Date getDate(int seconds) {
        // Read as unsigned, so a negative int counts past 2^31: -1 gives 4294967295 seconds.
        return new Date(Integer.toUnsignedLong(seconds) * 1000L);
    }

    public static Date getDate(long millis) {
        return new Date(millis);
    }

    public static String dateToString(Date date, String pattern) {
        // A null date gives "". A new formatter is made on each call because SimpleDateFormat
        // keeps state while formatting.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static String dateToStringFr(Date date) {
        return dateToString(date, "dd/MM/yyyy HH:mm:ss");
    }

    /**
     * The date a text holds in the pattern, or null when it does not.
     */
    public static Date stringToDate(String date, String pattern) {
        if (date == null) return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Strict parsing: a 30 February gives null instead of rolling over into March.
            format.setLenient(false);
            return format.parse(date);
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * A database date or timestamp text (yyyy-MM-dd[ HH:mm:ss[.S]]) shown as dd/MM/yyyy, with the
     * time when withTime, and the seconds too when withSeconds.
     */
    public static String dateFromBDDToFrance(String date, boolean withTime, boolean withSeconds) {
        if (date == null || date.length() < 10) return "";
        // Fixed positions. "2021-03-07 14:05:09.0" gives "07/03/2021", then " 14:05" with the
        // time, or " 14:05:09" with the seconds too.
        String toReturn = date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
        if (withTime && date.length() >= 16) toReturn += " " + date.substring(11, withSeconds && date.length() >= 19 ? 19 : 16);
        return toReturn;
    }

    public static Date dateTruncate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Midnight in the default time zone.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date add(Date date, int calendarField, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar rolls over into the larger fields; a month added to the 31st lands on the last
        // day of the next month.
        c.add(calendarField, amount);
        return c.getTime();
    }

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Whole days from the first date to the second, negative when the second is before.
     */
    public static int getDaysBetween(Date from, Date to) {
        // Half a day is added before flooring, so a 23- or 25-hour day across a daylight-saving
        // change still counts as one: (23 h + 12 h) / 24 h floors to 1.
        return (int) Math.floorDiv(dateTruncate(to).getTime() - dateTruncate(from).getTime() + 43200000L, 86400000L);
    }

    public static boolean isWE(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }
}
