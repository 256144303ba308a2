/*
 * Builds one audit-log row from its constructor arguments and writes it with insert; nothing is
 * read back, and a failed write is only logged as a warning.
 */
package fr.bradevio.data.bdd;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import transpo.system.TimsLogger;

/**
 * An entry of the audit log: who changed which table, how (0 insert, 1 delete, 2 update) and
 * what.
 */
public class Tracking extends MainElement {

    public static final String table = "t_tracking";
    private final int userCle;
    private final String tableName;
    private final int kind;
    private final Date date;
    private final String text;

    public Tracking(int id, int userCle, String tableName, int kind, Date date, String text) {
        this.userCle = userCle;
        this.tableName = tableName;
        this.kind = kind;
        this.date = date;
        this.text = text;
    }

    public void insert() {
        try {
            statement = getConnection().prepareStatement("INSERT INTO " + table + " (CLE_UTILISATEUR, NOM_TABLE, TYPE, DATE_ACTION, TEXTE) VALUES (?,?,?,?,?)");
            statement.setInt(1, userCle);
            statement.setString(2, tableName);
            statement.setInt(3, kind);
            // The date is bound as a Timestamp so DATE_ACTION keeps the time of day and not only
            // the day; date must not be null here.
            statement.setTimestamp(4, new Timestamp(date.getTime()));
            statement.setString(5, text);
            statement.executeUpdate();
            statement.close();
        } catch (SQLException ex) {
            TimsLogger.warn("#Tracking.insert# " + ex);
        }
    }
}
