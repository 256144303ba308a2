/*
 * A message made of a fixed string, returned unchanged as its readable text.
 */
package transpo.system.util.messaging;

public class StringMessage implements Message {

    private final String message;

    public StringMessage(String message) {
        this.message = message;
    }

    @Override
    public String getReadableString() {
        return message;
    }
}
