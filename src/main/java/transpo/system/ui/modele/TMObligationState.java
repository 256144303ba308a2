/*
 * Fills the driver date grid of TMDriverDates with one date column per obligation type, taking
 * each driver's date from the next-obligations list.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;

import java.util.Date;
import java.util.Vector;

/**
 * One row a driver, then for each obligation type the next expiry date and its state.
 */
public class TMObligationState extends TMDriverDates {

    private final Vector<EmployeeObligationType> types;
    private final Vector<EmployeeObligation> nextObligations;

    /**
     * The three vectors are kept as passed; types fixes both the number and the order of the date
     * columns.
     */
    public TMObligationState(Vector<Conducteur> drivers, Vector<EmployeeObligationType> types, Vector<EmployeeObligation> nextObligations) {
        super(drivers);
        this.types = types;
        this.nextObligations = nextObligations;
    }

    @Override
    protected int getDateCount() {
        return types.size();
    }

    @Override
    protected String getDateName(int index) {
        return types.get(index).getDescription();
    }

    @Override
    protected Date getDate(Conducteur driver, int index) {
        // Linear scan for the first obligation that matches both the driver key and the type key;
        // with no match the date cell is null, and so is its state cell.
        int typeId = types.get(index).getCleType();
        for (EmployeeObligation o : nextObligations)
            if (o.getDriverId() == driver.getCleConducteur() && o.getTypeId() == typeId) return o.getExpiration();
        return null;
    }
}
