package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * One row a driver (name, first name, card number), then for each obligation type the next
 * expiry date and, in the column named after it with "_ID", its state.
 */
public class TMObligationState extends AbstractTableModel {

    private static final int DRIVER_COLUMNS = 3;
    private final Vector<Conducteur> drivers;
    private final Vector<EmployeeObligationType> types;
    private final Vector<EmployeeObligation> nextObligations;

    public TMObligationState(Vector<Conducteur> drivers, Vector<EmployeeObligationType> types, Vector<EmployeeObligation> nextObligations) {
        this.drivers = drivers;
        this.types = types;
        this.nextObligations = nextObligations;
    }

    /**
     * State of an expiry date: -1 expired (or none), the driver_error value when it ends within
     * driver_error days (default 10), else the driver_warning value (default 60).
     */
    public static int getState(Date date) {
        int days = ConversionTime.getDaysBetween(new Date(), date == null ? new Date(0) : date);
        if (days < 0) return -1;
        int error = Integer.parseInt(System.getProperty("driver_error", "10"));
        return days < error ? error : Integer.parseInt(System.getProperty("driver_warning", "60"));
    }

    @Override
    public int getRowCount() {
        return drivers.size();
    }

    @Override
    public int getColumnCount() {
        return DRIVER_COLUMNS + 2 * types.size();
    }

    @Override
    public String getColumnName(int column) {
        if (column < DRIVER_COLUMNS) return LanguageTranslator.getString(new String[]{"driver.name", "driver.firstName", "driver.cardNumber"}[column]);
        String type = types.get((column - DRIVER_COLUMNS) / 2).getDescription();
        return (column - DRIVER_COLUMNS) % 2 == 0 ? type : type + "_ID";
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column < DRIVER_COLUMNS ? String.class : (column - DRIVER_COLUMNS) % 2 == 0 ? Date.class : Integer.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Conducteur driver = drivers.get(row);
        if (column == 0) return driver.getNom();
        if (column == 1) return driver.getPrenom();
        if (column == 2) return driver.getNumeroCarte();
        int typeId = types.get((column - DRIVER_COLUMNS) / 2).getCleType();
        for (EmployeeObligation o : nextObligations) {
            if (o.getDriverId() == driver.getCleConducteur() && o.getTypeId() == typeId)
                return (column - DRIVER_COLUMNS) % 2 == 0 ? o.getExpiration() : Integer.valueOf(getState(o.getExpiration()));
        }
        return null;
    }
}
