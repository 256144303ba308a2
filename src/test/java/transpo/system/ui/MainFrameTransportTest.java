/*
 * Opens the main window, clicks the first item of its last menu and checks that a change-log
 * dialog appears with text containing a version number and the caret at the start of the text.
 */
package transpo.system.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;
import transpo.system.ui.views.DialogChange;

class MainFrameTransportTest {

    @Test
    void opensAndShowsTheChangelogFromTheHelpMenu() throws Exception {
        TestDb.init();
        MainFrameTransport frame = MainFrameTransport.getInstance();
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        assertTrue(frame.isShowing());
        // The menu bar's last menu is the one whose first item opens DialogChange.
        JMenuItem item = frame.getJMenuBar().getMenu(frame.getJMenuBar().getMenuCount() - 1).getItem(0);
        SwingUtilities.invokeAndWait(item::doClick);
        DialogChange dialog = null;
        // The click returns no handle to the dialog, so every open window is scanned for a
        // DialogChange that is showing.
        for (Window w : Window.getWindows()) if (w instanceof DialogChange && w.isShowing()) dialog = (DialogChange) w;
        assertNotNull(dialog);
        JEditorPane text = find(dialog, JEditorPane.class);
        assertTrue(text.getText().contains("3.3.0"));
        // A caret at 0 means the dialog opens at the top of the change log instead of scrolled to
        // the end.
        assertEquals(0, text.getCaretPosition());
        dialog.dispose();
    }

    /**
     * Depth-first search that returns the first component of the type in child order, or null when
     * there is none.
     */
    static <T> T find(java.awt.Container c, Class<T> type) {
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof java.awt.Container) {
                T found = find((java.awt.Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
