package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.UevSpeed;

import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * A vehicle's over-speeding events: date, begin, end, max and average speed, and the driver they
 * are attributed to (column 5, editable).
 */
public class TMSpeed extends TMList<UevSpeed> {

    private static final String[] COLUMNS = {"generics.date", "activity.begin", "activity.end", "vehicle.maxSpeed", "vehicle.averageSpeed", "generics.driver"};

    public TMSpeed(Vector<UevSpeed> speeds) {
        super(COLUMNS, speeds);
    }

    @Override
    public Object getValueAt(int row, int column) {
        UevSpeed speed = rows.get(row);
        switch (column) {
        case 0: return ConversionTime.dateToString(speed.getBegin(), "dd/MM/yyyy");
        case 1: return ConversionTime.dateToString(speed.getBegin(), "HH:mm:ss");
        // Only the end's time is shown.
        case 2: return ConversionTime.dateToString(speed.getEnd(), "HH:mm:ss");
        case 3: return speed.getMaxSpeed();
        case 4: return speed.getAverageSpeed();
        // Column 5 and any higher index show the driver.
        default: return driver(speed.getDriverId());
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
        // The cast expects a Conducteur or null; the row object keeps the choice.
        rows.get(row).setDriver((Conducteur) value);
        fireTableCellUpdated(row, column);
    }

    /**
     * The driver of a key as the drivers' combo holds it, the "none" label when there is none.
     */
    static Object driver(int driverId) {
        // Scans the whole driver list for each cell; a key matching no driver gives the "none"
        // label.
        for (Conducteur driver : Conducteur.getList()) if (driver.getCleConducteur() == driverId) return driver;
        return LanguageTranslator.getString("generics.none");
    }
}
