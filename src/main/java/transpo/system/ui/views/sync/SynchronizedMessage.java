/*
 * Shows a message dialog on the Swing event thread and blocks the calling thread until the user
 * closes it. On that thread the dialog is shown directly; from any other thread, invokeAndWait
 * runs it and waits.
 */
package transpo.system.ui.views.sync;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import transpo.system.util.messaging.Message;

/**
 * A message dialog shown on the Swing thread; run() returns once it is closed, from any thread.
 */
public class SynchronizedMessage {

    private final Component parent;
    private final Message message;
    private final String title;
    private final int type;
    private final Icon icon;

    public SynchronizedMessage(Component parent, Message message, String title, int type, Icon icon) {
        this.parent = parent;
        this.message = message;
        this.title = title;
        this.type = type;
        this.icon = icon;
    }

    public void run() {
        Runnable show = () -> JOptionPane.showMessageDialog(parent, message.getReadableString(), title, type, icon);
        // invokeAndWait throws an Error when called on the event dispatch thread, so that case
        // calls the dialog directly.
        if (SwingUtilities.isEventDispatchThread()) show.run();
        else try {
            SwingUtilities.invokeAndWait(show);
        } catch (InterruptedException | InvocationTargetException ex) {
            // An interrupted wait, or an exception thrown while showing, comes out as an unchecked
            // IllegalStateException carrying the cause.
            throw new IllegalStateException(ex);
        }
    }
}
