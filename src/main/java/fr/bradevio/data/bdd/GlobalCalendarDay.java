/*
 * Reads the days of one calendar between two dates, each with its day type key, in date order.
 */
package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * A day of a calendar (t_calendrier_jour) given a day type (holiday, closing...).
 */
public class GlobalCalendarDay extends MainElement {

    private final Date date;
    private final int dayTypeId;

    private GlobalCalendarDay(Date date, int dayTypeId) {
        this.date = date;
        this.dayTypeId = dayTypeId;
    }

    /**
     * The days of a calendar between two days inclusive, by date.
     */
    public static Vector<GlobalCalendarDay> loadList(int calendarId, Date begin, Date end) {
        Vector<GlobalCalendarDay> toReturn = new Vector<>();
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT DATE_JOUR, CLE_TYPE_JOUR FROM t_calendrier_jour"
                + " WHERE CLE_CALENDRIER = ? AND DATE_JOUR BETWEEN ? AND ? ORDER BY DATE_JOUR")) {
            stm.setInt(1, calendarId);
            // Both bounds are bound as SQL dates and BETWEEN includes them, so days equal to begin
            // or end are returned.
            stm.setDate(2, new java.sql.Date(begin.getTime()));
            stm.setDate(3, new java.sql.Date(end.getTime()));
            ResultSet rs = stm.executeQuery();
            while (rs.next()) toReturn.add(new GlobalCalendarDay(new Date(rs.getDate("DATE_JOUR").getTime()), rs.getInt("CLE_TYPE_JOUR")));
        } catch (SQLException ex) {
            TimsLogger.warn("#GlobalCalendarDay.loadList# " + ex);
        }
        return toReturn;
    }

    public Date getDate() {
        return date;
    }

    public int getDayTypeId() {
        return dayTypeId;
    }
}
