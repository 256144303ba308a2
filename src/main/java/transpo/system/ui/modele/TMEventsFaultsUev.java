package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.UevEventsFaults;

import java.util.ArrayList;

/**
 * A vehicle's events and faults: date, begin, end, type (its code), recording purpose, and the
 * driver they are attributed to (column 5, editable).
 */
public class TMEventsFaultsUev extends TMList<UevEventsFaults> {

    private static final String[] COLUMNS = {"generics.date", "activity.begin", "activity.end", "uev.eventFaultType", "uev.purpose", "generics.driver"};

    public TMEventsFaultsUev(ArrayList<UevEventsFaults> data) {
        super(COLUMNS, data);
    }

    @Override
    public Object getValueAt(int row, int column) {
        UevEventsFaults item = rows.get(row);
        switch (column) {
        // Date and begin both come from the begin time; the end keeps its own date.
        case 0: return ConversionTime.dateToString(item.getBegin(), "dd/MM/yyyy");
        case 1: return ConversionTime.dateToString(item.getBegin(), "HH:mm:ss");
        case 2: return ConversionTime.dateToString(item.getEnd(), "dd/MM/yyyy HH:mm:ss");
        // Type as two hex digits, e.g. 10 gives 0x0A.
        case 3: return String.format("0x%02X", item.getType());
        case 4: return item.getPurpose();
        // A Conducteur or the "none" label, matching the drivers' combo items.
        default: return TMSpeed.driver(item.getDriverId());
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 5;
    }

    /**
     * Stores the driver chosen in column 5 (a Conducteur, null for none).
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        // The choice is stored on the row object; the table shows it after the update event.
        rows.get(row).setDriver((Conducteur) value);
        fireTableCellUpdated(row, column);
    }
}
