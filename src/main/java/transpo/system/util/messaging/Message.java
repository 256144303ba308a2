/*
 * Anything that can give user-readable text, which message dialogs display.
 */
package transpo.system.util.messaging;

public interface Message {

    String getReadableString();
}
