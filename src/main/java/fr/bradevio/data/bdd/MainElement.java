package fr.bradevio.data.bdd;

import fr.bradevio.data.BddTransport;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Base of the stored objects: the statement they write with and the shared connection.
 */
public class MainElement {

    protected PreparedStatement statement;

    public MainElement() {
    }

    protected static Connection getConnection() {
        return BddTransport.getInstance().getConnection();
    }
}
