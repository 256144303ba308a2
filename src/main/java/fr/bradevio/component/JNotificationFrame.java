/*
 * Keeps one always-on-top notification window per screen corner, created on first request and
 * shared after that. addMessage queues each message as a titled panel on the event thread.
 * showNotification then sizes the window to its panels, places it in its corner of the usable
 * screen area and starts a one-shot timer that hides it and drops every panel. Both methods post
 * their work with invokeLater, so messages added from the same thread before a show call are laid
 * out in that show.
 */
package fr.bradevio.component;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.EnumMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A small undecorated window in a corner of the screen listing messages; it closes by itself.
 */
public class JNotificationFrame extends JWindow {

    public enum Corner {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /**
     * One window per corner; getFrame fills this map on demand and is synchronized so two threads
     * asking for the same corner get the same window.
     */
    private static final EnumMap<Corner, JNotificationFrame> frames = new EnumMap<>(Corner.class);
    private final Corner corner;
    private final JPanel content = new JPanel();
    /**
     * The pending hide timer, kept so a later showNotification can stop it before starting a new
     * countdown.
     */
    private Timer closer;

    public static synchronized JNotificationFrame getFrame(Corner corner) {
        return frames.computeIfAbsent(corner, JNotificationFrame::new);
    }

    private JNotificationFrame(Corner corner) {
        this.corner = corner;
        // Y_AXIS stacks each message panel below the one added before it.
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBorder(BorderFactory.createEtchedBorder());
        setContentPane(content);
        setAlwaysOnTop(true);
    }

    public void addMessage(String title, JLabel message, ImageIcon icon) {
        SwingUtilities.invokeLater(() -> {
            JPanel line = new JPanel();
            line.setLayout(new BoxLayout(line, BoxLayout.Y_AXIS));
            line.setBorder(BorderFactory.createTitledBorder(title));
            message.setIcon(icon);
            line.add(message);
            content.add(line);
        });
    }

    /**
     * Shows the messages added since the window last closed, for a number of seconds.
     */
    public void showNotification(int seconds) {
        SwingUtilities.invokeLater(() -> {
            pack();
            // The width is at least 300 pixels: a packed width of 220 becomes 300, and the height
            // stays as packed.
            setSize(new Dimension(Math.max(getWidth(), 300), getHeight()));
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            // Right corners subtract the window width from the right edge: with x 0, width 1920
            // and a window of 300, x is 1620.
            int x = corner == Corner.TOP_LEFT || corner == Corner.BOTTOM_LEFT ? screen.x : screen.x + screen.width - getWidth();
            int y = corner == Corner.TOP_LEFT || corner == Corner.TOP_RIGHT ? screen.y : screen.y + screen.height - getHeight();
            setLocation(x, y);
            setVisible(true);
            // Without this stop, an earlier timer could hide the window and clear new messages
            // before the new countdown ends.
            if (closer != null) closer.stop();
            closer = new Timer(seconds * 1000, e -> {
                setVisible(false);
                // Removing the panels here is what makes the next show list only the messages
                // added after this close.
                content.removeAll();
            });
            closer.setRepeats(false);
            closer.start();
        });
    }
}
