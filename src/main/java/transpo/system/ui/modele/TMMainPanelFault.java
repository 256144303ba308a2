package transpo.system.ui.modele;

import fr.bradevio.data.bdd.MainPanelFault;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * The vehicle units' faults: vehicle, date, fault type.
 */
public class TMMainPanelFault extends AbstractTableModel {

    private static final String[] COLUMNS = {"vehicle.registrationNumber", "generics.date", "fault.type"};
    private final Vector<MainPanelFault> faults;

    public TMMainPanelFault(Vector<MainPanelFault> faults) {
        this.faults = faults;
    }

    @Override
    public int getRowCount() {
        return faults.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return LanguageTranslator.getString(COLUMNS[column]);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 1 ? Date.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        MainPanelFault fault = faults.get(row);
        if (column == 0) return fault.getRegistrationNumber();
        if (column == 1) return fault.getDate();
        return String.format("0x%02X", fault.getType());
    }
}
