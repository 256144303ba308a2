/*
 * Shows fault records in three columns: registration number, date and fault type.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.MainPanelFault;

import java.util.Date;
import java.util.Vector;

/**
 * The vehicle units' faults: vehicle, date, fault type.
 */
public class TMMainPanelFault extends TMList<MainPanelFault> {

    private static final String[] COLUMNS = {"vehicle.registrationNumber", "generics.date", "fault.type"};

    public TMMainPanelFault(Vector<MainPanelFault> faults) {
        super(COLUMNS, faults);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Declaring column 1 as Date lets the table pick a date renderer and sort it as dates.
        return column == 1 ? Date.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        MainPanelFault fault = rows.get(row);
        if (column == 0) return fault.getRegistrationNumber();
        if (column == 1) return fault.getDate();
        // Column 2, like any other index, shows the type as two-digit uppercase hex, e.g. 10 gives
        // 0x0A.
        return String.format("0x%02X", fault.getType());
    }
}
