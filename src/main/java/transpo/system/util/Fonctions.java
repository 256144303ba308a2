package transpo.system.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Static helpers shared by the program.
 */
public class Fonctions {

    /**
     * True when the new value differs from the old one, nulls included.
     */
    public static boolean fieldChange(String newValue, String oldValue) {
        return newValue == null ? oldValue != null : !newValue.equals(oldValue);
    }

    public static GridBagConstraints getGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int fill, int anchor, Insets insets) {
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, 0, 0);
    }
}
