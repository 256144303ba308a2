/*
 * Opens the shared test connection once and gives tests two helpers: exec runs statements in order
 * on one Statement, and count returns the first column of the first row, so its query must return
 * a row.
 */
package transpo.system;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connects the program to the test database (created from schema.sql, name in test.db).
 */
public class TestDb {

    public static void init() {
        // Once connected, later calls keep the existing connection and properties.
        if (Transport.bdd != null && Transport.bdd.getConnection() != null) return;
        // The database name comes from the test.db property, defaulting to tims_test.
        System.setProperty("db.url", "jdbc:mysql://localhost:3306/" + System.getProperty("test.db", "tims_test") + "?useSSL=false&allowLoadLocalInfile=true&characterEncoding=UTF-8");
        System.setProperty("db.user", "tims");
        System.setProperty("db.password", "tims");
        System.setProperty("savePath", "target/save");
        System.setProperty("user", "7");
        Transport.init();
    }

    public static void exec(String... sql) throws SQLException {
        try (Statement stm = Transport.bdd.getConnection().createStatement()) {
            for (String s : sql) stm.execute(s);
        }
    }

    public static int count(String sql) throws SQLException {
        try (Statement stm = Transport.bdd.getConnection().createStatement()) {
            var rs = stm.executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        }
    }
}
