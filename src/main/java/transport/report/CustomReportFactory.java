package transport.report;

import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.EmployeeObligationType;

import java.util.Date;
import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * The definitions of the dynamic reports the program prints.
 */
public class CustomReportFactory {

    /**
     * Column types are class names, such as "java.lang.String".
     */
    private static final String STRING = String.class.getName();
    private static final String DATE = Date.class.getName();
    private static final String INTEGER = Integer.class.getName();

    public static CustomReport getGeneric(String title) {
        return new CustomReport(title);
    }

    private static Vector<CustomReportColumn> columns(String type, String... keys) {
        Vector<CustomReportColumn> columns = new Vector<>();
        // The title is the key's text; only date columns get the dd/MM/yyyy pattern.
        for (String key : keys) columns.add(new CustomReportColumn(LanguageTranslator.getString(key), type, type.equals(DATE) ? "dd/MM/yyyy" : null));
        return columns;
    }

    /**
     * The driver columns (name, first name, card number), then one date column per obligation
     * type.
     */
    public static Vector<CustomReportColumn> getDefaultDriverExpirationStateColumn(Vector<EmployeeObligationType> types) {
        Vector<CustomReportColumn> columns = columns(STRING, "driver.name", "driver.firstName", "driver.cardNumber");
        // One column per type, in the given order, titled by the type's description rather than a
        // key.
        for (EmployeeObligationType type : types) columns.add(new CustomReportColumn(type.getDescription(), DATE, "dd/MM/yyyy"));
        return columns;
    }

    /**
     * The driver columns, then the chosen date columns: FIMO/FCO, card, medical exam, licence
     * medical exam, ADR, CACES.
     */
    public static Vector<CustomReportColumn> getDefaultDriverExpirationStateColumn(boolean fimoFco, boolean card, boolean medicalExam, boolean licenceMedicalExam, boolean adr, boolean caces) {
        Vector<CustomReportColumn> columns = columns(STRING, "driver.name", "driver.firstName", "driver.cardNumber");
        // Keys and flags must stay in the parameters' order; each chosen flag adds one date
        // column.
        String[] keys = {"driver.fimoFco", "driver.cardEnd", "user.medicalExam", "driver.licenceMedicalExam", "driver.adr", "driver.caces"};
        boolean[] chosen = {fimoFco, card, medicalExam, licenceMedicalExam, adr, caces};
        for (int i = 0; i < keys.length; i++) if (chosen[i]) columns.addAll(columns(DATE, keys[i]));
        return columns;
    }

    /**
     * The TIPP report: per vehicle and quarter, odometer at its begin and end, distance, litres.
     */
    public static CustomReport getVehicleTIPP() {
        CustomReport report = new CustomReport(LanguageTranslator.getString("report.tipp"));
        Vector<CustomReportColumn> columns = columns(STRING, "generics.period", "vehicle.registrationNumber", "generics.agency", "vehicle.state");
        // The figures come after the four text columns as integer columns.
        columns.addAll(columns(INTEGER, "vehicle.beginKm", "vehicle.endKm", "vehicle.totalKm", "fuel.consumption"));
        report.setColumn(columns);
        return report;
    }
}
