package transport.report.generator;

import java.awt.Color;
import java.util.Vector;

/**
 * Colours the date cells from their "_ID" state: expired (-1), alert (the driver_error value),
 * OK (the driver_warning value); the colours come in that order.
 */
public class DJAdvancedDateStyle extends DJGeneratorColoredCellStyle {

    public DJAdvancedDateStyle(Vector<Color> conditionalColors) {
        // A non-numeric driver_error or driver_warning throws NumberFormatException here; the
        // properties are read on each construction.
        super(conditionalColors, new Vector<Integer>(java.util.List.of(-1, Integer.parseInt(System.getProperty("driver_error", "10")),
                Integer.parseInt(System.getProperty("driver_warning", "60")))));
    }
}
