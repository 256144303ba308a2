/*
 * Pairs each visible date column of a table with its hidden state column and paints date cells by
 * that state. initialize scans the model's column names: a column whose name ends in "_ID" is
 * hidden, and any other column with a matching "<name>_ID" column gets a renderer bound to that
 * state column's model index. When painting, the renderer formats dates as dd/MM/yyyy and reads
 * the state from the same model row.
 */
package transpo.system.ui.renderer;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import fr.bradevio.conversion.ConversionTime;

import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Fonctions;

/**
 * Colours each date cell of a table from the state held in the column named after it with "_ID"
 * (-1 expired, driver_error value: alert, driver_warning value: OK); the "_ID" columns are hidden.
 */
public class DriverStateRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    /**
     * A model index, not a view index, since it is read through the table model.
     */
    private final int stateColumn;

    private DriverStateRenderer(int stateColumn) {
        this.stateColumn = stateColumn;
    }

    /**
     * Works on the model already set on the table; columns without an "_ID" partner keep their
     * default renderer.
     */
    public static void initialize(JTable table) {
        TableModel model = table.getModel();
        for (int column = 0; column < model.getColumnCount(); column++) {
            String name = model.getColumnName(column);
            if (name.endsWith("_ID")) {
                // convertColumnIndexToView maps the model index to the column model's position
                // before hiding.
                Fonctions.hideColumn(table.getColumnModel().getColumn(table.convertColumnIndexToView(column)));
                continue;
            }
            // Nested scan over all columns by name; if several match, each sets the renderer again
            // and the last one wins.
            for (int state = 0; state < model.getColumnCount(); state++)
                if (model.getColumnName(state).equals(name + "_ID"))
                    table.getColumnModel().getColumn(table.convertColumnIndexToView(column)).setCellRenderer(new DriverStateRenderer(state));
        }
    }

    /**
     * Background of a state: expired, alert (driver_error), OK (driver_warning), none otherwise.
     */
    static Color getColor(Object state) {
        // A null or non-Integer state, as for a row without a date, gives no colour.
        if (!(state instanceof Integer)) return null;
        int value = (Integer) state;
        if (value == -1) return MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT;
        // Compared against the same properties and defaults that TMDriverDates.getState returns,
        // e.g. with no properties set, 10 gives the alert colour and 60 the OK colour.
        if (value == Integer.parseInt(System.getProperty("driver_error", "10"))) return MainFrameTransport.BG_COLOR_ALERTE_DEFAULT;
        // If both properties hold the same number, the alert colour wins because it is tested
        // first.
        if (value == Integer.parseInt(System.getProperty("driver_warning", "60"))) return MainFrameTransport.BG_COLOR_OK_DEFAULT;
        return null;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
        // Dates reach the default renderer as dd/MM/yyyy text; other values pass unchanged.
        Component c = super.getTableCellRendererComponent(table, value instanceof Date ? ConversionTime.dateToString((Date) value, "dd/MM/yyyy") : value, selected, focus, row, column);
        // The view row is converted to the model row so colours follow the right record when the
        // table is sorted or filtered.
        Color color = getColor(table.getModel().getValueAt(table.convertRowIndexToModel(row), stateColumn));
        // Selected cells keep the selection colour; otherwise the table background is set
        // explicitly, because the renderer component is reused across cells and would keep the
        // last colour.
        if (!selected) c.setBackground(color != null ? color : table.getBackground());
        return c;
    }
}
