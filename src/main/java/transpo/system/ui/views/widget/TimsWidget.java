package transpo.system.ui.views.widget;

import java.awt.Component;

/**
 * A block of the dashboard.
 */
public interface TimsWidget {

    /** The widget's component, filled. */
    Component build();

    /** Reads the widget's data again. */
    void load();
}
