package transpo.system.ui.views;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

import transpo.system.ui.viewable.ProgressView;

/**
 * A small window with a progress bar for a long task run off the Swing thread (a vehicle-unit
 * download): the task sets the bar's maximum and value; the caller disposes of the window.
 */
public class DialogProgress extends JDialog implements ProgressView {

    private final JProgressBar bar = new JProgressBar();

    public DialogProgress(Frame owner, String title) {
        // Not modal, so showing it does not block and the caller can go on to start the task.
        super(owner, title, false);
        // The close button does nothing; the window stays up until the caller disposes of it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        bar.setStringPainted(true);
        // Fixed size; pack() below sizes the window around it.
        bar.setPreferredSize(new Dimension(320, 24));
        bar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(bar);
        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public JProgressBar getBar() {
        return bar;
    }
}
