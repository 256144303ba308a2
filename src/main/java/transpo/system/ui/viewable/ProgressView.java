package transpo.system.ui.viewable;

import javax.swing.JProgressBar;

/**
 * A view showing the progress of a long task.
 */
public interface ProgressView {

    /**
     * The bar a long task moves by setting its maximum and value.
     */
    JProgressBar getBar();
}
