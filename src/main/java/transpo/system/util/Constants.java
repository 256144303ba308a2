/*
 * Holds the kinds of change that database events carry, such as DELETE.
 */
package transpo.system.util;

public class Constants {

    public enum ACTION_TYPE {
        CREATE, UPDATE, DELETE
    }
}
