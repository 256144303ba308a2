package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * One row a driver (name, first name, card number), then date columns, each followed by its
 * state in the column named after it with "_ID".
 */
public abstract class TMDriverDates extends AbstractTableModel {

    private static final String[] DRIVER_KEYS = {"driver.name", "driver.firstName", "driver.cardNumber"};
    private final Vector<Conducteur> drivers;

    protected TMDriverDates(Vector<Conducteur> drivers) {
        this.drivers = drivers;
    }

    /**
     * State of an expiry date: -1 expired (or none), the driver_error value when it ends within
     * driver_error days (default 10), else the driver_warning value (default 60).
     */
    public static int getState(Date date) {
        // A null date counts as the epoch, a past day, so it reads as expired.
        int days = ConversionTime.getDaysBetween(new Date(), date == null ? new Date(0) : date);
        if (days < 0) return -1;
        // Thresholds are read on each call, so property changes apply from the next call.
        int error = Integer.parseInt(System.getProperty("driver_error", "10"));
        // The state is the threshold itself, which the renderer compares against: with the
        // defaults, 5 days left gives 10, 30 days gives 60, -2 gives -1.
        return days < error ? error : Integer.parseInt(System.getProperty("driver_warning", "60"));
    }

    protected abstract int getDateCount();

    protected abstract String getDateName(int index);

    protected abstract Date getDate(Conducteur driver, int index);

    @Override
    public int getRowCount() {
        return drivers.size();
    }

    @Override
    public int getColumnCount() {
        return DRIVER_KEYS.length + 2 * getDateCount();
    }

    @Override
    public String getColumnName(int column) {
        if (column < DRIVER_KEYS.length) return LanguageTranslator.getString(DRIVER_KEYS[column]);
        // After the three driver columns, dates and states alternate: column 5 is date 1, and
        // column 6 is its state, named after date 1 plus _ID.
        String name = getDateName((column - DRIVER_KEYS.length) / 2);
        return (column - DRIVER_KEYS.length) % 2 == 0 ? name : name + "_ID";
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column < DRIVER_KEYS.length ? String.class : (column - DRIVER_KEYS.length) % 2 == 0 ? Date.class : Integer.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Conducteur driver = drivers.get(row);
        if (column == 0) return driver.getNom();
        if (column == 1) return driver.getPrenom();
        if (column == 2) return driver.getNumeroCarte();
        Date date = getDate(driver, (column - DRIVER_KEYS.length) / 2);
        if ((column - DRIVER_KEYS.length) % 2 == 0) return date;
        // No date gives no state, so the cell stays uncoloured rather than expired.
        return date == null ? null : Integer.valueOf(getState(date));
    }
}
