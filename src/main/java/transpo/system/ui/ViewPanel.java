package transpo.system.ui;

import javax.swing.JPanel;

/**
 * A view of the main window's central area.
 */
public abstract class ViewPanel extends JPanel {

    /** True once the view's data is read; reset when it must be read again. */
    protected boolean load = false;

    public abstract String getViewName();

    public abstract void refresh();

    public abstract String getMnemo();

    /**
     * setView calls this before the view leaves the window.
     */
    public abstract void close();

    /**
     * setView calls this after the view is added.
     */
    public abstract void loadData();
}
