package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * One row a driver, then the card end date (column 3), FIMO/FCO, medical exam, licence medical
 * exam, ADR and CACES, each date followed by its state.
 */
public class TMDriverExpiration extends TMDriverDates {

    private static final String[] DATE_KEYS = {"driver.cardEnd", "driver.fimoFco", "user.medicalExam", "driver.licenceMedicalExam", "driver.adr", "driver.caces"};
    /**
     * Loaded once when the model is built; later changes need a new model.
     */
    private final HashMap<Integer, Date[]> otherDates = Conducteur.getExpirationDates();

    public TMDriverExpiration(Vector<Conducteur> drivers) {
        super(drivers);
    }

    @Override
    protected int getDateCount() {
        return DATE_KEYS.length;
    }

    @Override
    protected String getDateName(int index) {
        return LanguageTranslator.getString(DATE_KEYS[index]);
    }

    @Override
    protected Date getDate(Conducteur driver, int index) {
        // The card end comes from the driver's own yyyy-MM-dd text; the map's array starts at
        // FIMO/FCO, hence index - 1.
        if (index == 0) return ConversionTime.stringToDate(driver.getDateFinValiditeCarte(), "yyyy-MM-dd");
        Date[] others = otherDates.get(driver.getCleConducteur());
        // A driver missing from the map has no other dates.
        return others == null ? null : others[index - 1];
    }
}
