/*
 * Asks a yes/no question on the Swing event thread and blocks the caller until it is answered.
 * getOption then returns the answer recorded by the last run.
 */
package transpo.system.ui.views.sync;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A yes/no question asked on the Swing thread; run() returns once it is answered, from any
 * thread.
 */
public class SynchronizedOptionDialog {

    private final Object message;
    private final String title;
    /**
     * Stays CLOSED_OPTION until run completes; the dialog also returns CLOSED_OPTION when the
     * window is closed without an answer.
     */
    private int option = JOptionPane.CLOSED_OPTION;

    public SynchronizedOptionDialog(Object message, String title) {
        this.message = message;
        this.title = title;
    }

    public void run() {
        // The answer is written on the event thread and read by the caller after invokeAndWait has
        // returned.
        Runnable ask = () -> option = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
        if (SwingUtilities.isEventDispatchThread()) ask.run();
        else try {
            SwingUtilities.invokeAndWait(ask);
        } catch (InterruptedException | InvocationTargetException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public int getOption() {
        return option;
    }
}
