package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * One row a driver (name, first name, card number), then the card end date (column 3), FIMO/FCO,
 * medical exam, licence medical exam, ADR and CACES, each date followed by its state in the
 * column named after it with "_ID" (TMObligationState.getState).
 */
public class TMDriverExpiration extends AbstractTableModel {

    private static final String[] DRIVER_KEYS = {"driver.name", "driver.firstName", "driver.cardNumber"};
    private static final String[] DATE_KEYS = {"driver.cardEnd", "driver.fimoFco", "user.medicalExam", "driver.licenceMedicalExam", "driver.adr", "driver.caces"};
    private final Vector<Conducteur> drivers;
    private final HashMap<Integer, Date[]> otherDates = Conducteur.getExpirationDates();

    public TMDriverExpiration(Vector<Conducteur> drivers) {
        this.drivers = drivers;
    }

    @Override
    public int getRowCount() {
        return drivers.size();
    }

    @Override
    public int getColumnCount() {
        return DRIVER_KEYS.length + 2 * DATE_KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        if (column < DRIVER_KEYS.length) return LanguageTranslator.getString(DRIVER_KEYS[column]);
        String name = LanguageTranslator.getString(DATE_KEYS[(column - DRIVER_KEYS.length) / 2]);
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
        int index = (column - DRIVER_KEYS.length) / 2;
        Date[] others = otherDates.get(driver.getCleConducteur());
        Date date = index == 0 ? ConversionTime.stringToDate(driver.getDateFinValiditeCarte(), "yyyy-MM-dd") : others == null ? null : others[index - 1];
        if ((column - DRIVER_KEYS.length) % 2 == 0) return date;
        return date == null ? null : Integer.valueOf(TMObligationState.getState(date));
    }
}
