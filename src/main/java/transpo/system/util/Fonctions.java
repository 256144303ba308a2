package transpo.system.util;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.generator.DJGenerator;

/**
 * Static helpers shared by the program.
 */
public class Fonctions {

    /**
     * True when the new value differs from the old one, nulls included.
     */
    public static boolean fieldChange(String newValue, String oldValue) {
        // Two nulls count as unchanged, while null against "" counts as a change.
        return newValue == null ? oldValue != null : !newValue.equals(oldValue);
    }

    public static GridBagConstraints getGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int fill, int anchor, Insets insets) {
        // The helper takes fill before anchor, but the constructor takes anchor before fill, hence
        // the swap. Both internal paddings are 0.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, 0, 0);
    }

    /**
     * Unsigned big-endian value of a whole byte array.
     */
    public static int bytesToInt(byte[] bytes) {
        // An empty array gives 0. With more than four bytes, only the last four remain, because
        // earlier ones are shifted out.
        return bytesToInt(bytes, 0, bytes.length);
    }

    /**
     * Unsigned big-endian value of length bytes (1 to 4) from offset.
     */
    public static int bytesToInt(byte[] bytes, int offset, int length) {
        int value = 0;
        // For example, {0x01, 0x02} gives 0x0102 = 258. Four bytes whose first is 0x80 or more
        // come out as a negative int.
        for (int i = offset; i < offset + length; i++) value = (value << 8) | (bytes[i] & 0xFF);
        return value;
    }

    /**
     * First day of the month before the date's (null: now), at midnight.
     */
    public static Date getFirstDayOfPreviousMonth(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        // The month goes back before the day is set. Calendar clamps the day, and setting it to 1
        // afterwards makes that harmless; for example, 15 January gives 1 December of the year
        // before.
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Last day of the month before the date's (null: now), at midnight.
     */
    public static Date getLastDayOfPreviousMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getFirstDayOfPreviousMonth(date));
        // The previous month's real length (28 to 31); the time stays at midnight.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /**
     * Copies a download saved under another name (.DDD, .ESM, .TGD...) to a .V1B name when it
     * starts like a vehicle-unit file (0x76), else to a .C1B name when it starts with a driver
     * card's elementary file id (0x0002, 0x0005, 0x05xx, 0xC1xx); null when it is neither.
     */
    public static File convertTo1B(File file) {
        byte[] head = new byte[2];
        try (InputStream in = Files.newInputStream(file.toPath())) {
            // A file shorter than two bytes gives null.
            if (in.read(head) != 2) return null;
            int id = bytesToInt(head);
            // The vehicle test looks at the first byte alone and comes first, so 0x76xx is never
            // taken for a card. For example, 05 01 gives id 0x0501 and ".C1B".
            String ext = head[0] == 0x76 ? ".V1B" : (id == 0x0002 || id == 0x0005 || (id & 0xFF00) == 0x0500 || (id & 0xFF00) == 0xC100 ? ".C1B" : null);
            if (ext == null) return null;
            // Only the last extension is replaced ("a.DDD" becomes "a.V1B"); a name without one
            // gets the new extension appended.
            File converted = new File(file.getParentFile(), file.getName().replaceFirst("\\.[^.]*$", "") + ext);
            // A file already holding the new name is overwritten.
            Files.copy(file.toPath(), converted.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return converted;
        } catch (IOException ex) {
            // A read or copy failure gives null, like content of neither kind.
            return null;
        }
    }

    /**
     * Hexadecimal text of bytes.
     */
    public static String hexify(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Two upper-case digits per byte with no separator; for example, {0x0A, (byte) 0xFF} gives
        // "0AFF".
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /**
     * Minutes of the activity between 21:00 and 06:00 (before 360 and after 1260).
     */
    public static int getTempsNuit(ActiviteConducteur activity) {
        int debut = activity.getHeureDebut(), fin = activity.getHeureFin();
        // Start and end are minutes since midnight, with the end not before the start. For
        // example, 300–420 gives 60 (before 06:00), and 1200–1440 gives 180 (after 21:00).
        return Math.max(0, Math.min(fin, 360) - debut) + Math.max(0, fin - Math.max(debut, 1260));
    }

    /**
     * Start minute of the first activity other than rest (type 4), as text; "0" when none.
     */
    public static String getHeureDebut(Vector<ActiviteConducteur> activities) {
        // The first in list order; the list is taken as already sorted by time.
        for (ActiviteConducteur a : activities) if (a.getCleType() != 4) return String.valueOf(a.getHeureDebut());
        return "0";
    }

    /**
     * End minute of the last activity other than rest (type 4), as text; "0" when none.
     */
    public static String getHeureFin(Vector<ActiviteConducteur> activities) {
        // Scans from the end to find the last one.
        for (int i = activities.size() - 1; i >= 0; i--) if (activities.get(i).getCleType() != 4) return String.valueOf(activities.get(i).getHeureFin());
        return "0";
    }

    /**
     * Each driver's next expiry per obligation type: of each driver and type, the obligation
     * that expires last (the list comes latest expiry first); validOnly leaves out the expired
     * ones, a driver or a type (null: all) narrows the result.
     */
    public static Vector<EmployeeObligation> getNextObligation(Vector<EmployeeObligation> obligations, boolean validOnly, Conducteur driver, EmployeeObligationType type) {
        Vector<EmployeeObligation> toReturn = new Vector<>();
        Date today = ConversionTime.dateTruncate(new Date());
        EmployeeObligation previous = null;
        for (EmployeeObligation o : obligations) {
            // A new driver/type pair starts a run. Only the first obligation of each run is kept,
            // so the list must be grouped by driver and type with the latest expiry first. When
            // that first one is expired, the whole run is, and validOnly drops the pair.
            boolean next = previous == null || previous.getDriverId() != o.getDriverId() || previous.getTypeId() != o.getTypeId();
            // Moves on for every obligation, kept or not, so later ones of the same run are never
            // taken.
            previous = o;
            if (next && (!validOnly || !o.getExpiration().before(today)) && (driver == null || driver.getCleConducteur() == o.getDriverId())
                    && (type == null || type.getCleType() == o.getTypeId())) toReturn.add(o);
        }
        return toReturn;
    }

    /**
     * Prints rows (maps by column name) as a report in JasperReports' viewer.
     */
    public static void tblToReport(CustomReport report, DJGenerator generator, ArrayList<Map<String, ?>> data) {
        tblToReport(report, generator, data, "pdf", null);
    }

    /**
     * Prints rows (maps by column name) as a report written to destination + report name + "."
     * + out (pdf, csv or xls); the report's properties are its parameters.
     */
    public static void tblToReport(CustomReport report, DJGenerator generator, ArrayList<Map<String, ?>> data, String out, String destination) {
        // OUT is written into the report's own properties and stays there after the call; it must
        // be set before they are passed to compile.
        report.getProperties().put("OUT", out);
        generator.setReport(report);
        generator.prebuild();
        try {
            generator.compile(new HashMap<>(report.getProperties()));
            DJGenerator.write(generator.fill(new JRMapCollectionDataSource(data)), out, destination, report.getName());
        } catch (JRException ex) {
            // A report failure is only logged; the caller gets no sign of it.
            TimsLogger.warn("#Fonctions.tblToReport# " + ex);
        }
    }

    /**
     * Hex dump of the bytes followed by their printable text ('.' for the others), for debug lines.
     */
    public static String parseHexAscii(byte[] bytes) {
        StringBuilder hex = new StringBuilder(), text = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b));
            // Bytes 0x20 to 0x7E print as themselves; control bytes and bytes of 0x80 or more
            // (negative as Java bytes) print as '.'. For example, {0x41, 0x00} gives "41 00 [A.]".
            text.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
        }
        return hex + "[" + text + "]";
    }

    /**
     * The index is the record type number, so entries cannot be reordered or inserted in between.
     * Index 0 is never used.
     */
    private static final String[] VU_RECORD_TYPES = {"", "ActivityChangeInfo", "CardSlotStatus", "CurrentDateTime",
            "MemberStateCertificate", "OdometerValueMidnight", "DateOfDayDownloaded", "SensorPaired", "Signature",
            "SpecificConditionRecord", "VehicleIdentificationNumber", "VehicleRegistrationNumber", "VuCalibrationRecord",
            "VuCardIWRecord", "VuCardRecord", "VuCertificate", "VuCompanyLockRecord", "VuControlActivityRecord",
            "VuDetailedSpeedBlock", "VuDownloadablePeriod", "VuDownloadActivityData", "VuEventRecord", "VuGNSSCDRecord",
            "VuITSConsentRecord", "VuFaultRecord", "VuIdentification", "VuOverSpeedingControlData",
            "VuOverSpeedingEventRecord", "VuPlaceDailyWorkPeriodRecord", "VuTimeAdjustmentGNSSRecord",
            "VuTimeAdjustmentRecord", "VuPowerSupplyInterruptionRecord", "SensorPairedRecord",
            "SensorExternalGNSSCoupledRecord"};

    /**
     * Name of a vehicle-unit record type (as VuFileParser's RT_ constants), "unknown N" otherwise.
     */
    public static String getVuRecordTypeLibelle(int recordType) {
        // 0, negative numbers and numbers past the table give "unknown N".
        return recordType > 0 && recordType < VU_RECORD_TYPES.length ? VU_RECORD_TYPES[recordType] : "unknown " + recordType;
    }

    /**
     * The program's combo box.
     */
    public static JComboBox getCustomizedCB() {
        JComboBox cb = new JComboBox();
        // Shows 15 rows before the list scrolls.
        cb.setMaximumRowCount(15);
        return cb;
    }

    /**
     * Asks a date in a small modal window and writes it dd/MM/yyyy into the field.
     */
    public static void afficheCalendrier(JTextField field) {
        // When no date comes from the field's text, the spinner starts at today.
        Date current = ConversionTime.stringToDate(field.getText(), "dd/MM/yyyy");
        JSpinner spinner = new JSpinner(new SpinnerDateModel(current == null ? new Date() : current, null, null, Calendar.DAY_OF_MONTH));
        spinner.setEditor(new JSpinner.DateEditor(spinner, "dd/MM/yyyy"));
        // Modal with no owner frame: setVisible waits until the window closes, and closing it
        // without OK leaves the field unchanged.
        JDialog dialog = new JDialog((java.awt.Frame) null, LanguageTranslator.getString("generics.date"), true);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            field.setText(ConversionTime.dateToString((Date) spinner.getValue(), "dd/MM/yyyy"));
            dialog.dispose();
        });
        dialog.add(spinner, BorderLayout.CENTER);
        dialog.add(ok, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(field);
        dialog.setVisible(true);
    }

    /**
     * Hides a table column (width 0, not resizable); it stays in the column model.
     */
    public static void hideColumn(javax.swing.table.TableColumn column) {
        // Minimum and maximum go to 0 first because the preferred and current widths are held
        // between them; set first, those widths would be held up by the old minimum.
        column.setMinWidth(0);
        column.setMaxWidth(0);
        column.setPreferredWidth(0);
        column.setWidth(0);
        column.setResizable(false);
    }
}
