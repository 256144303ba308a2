/*
 * Checked exception for a database record not found; the message names it.
 */
package fr.bradevio.exception;

public class DBObjectNotFoundException extends Exception {

    public DBObjectNotFoundException(String message) {
        super(message);
    }
}
