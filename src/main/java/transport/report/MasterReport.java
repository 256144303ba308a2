package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import transpo.system.TimsLogger;
import transpo.system.ui.viewable.ProgressView;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

/**
 * A report on a period, agencies, drivers and vehicles. This base report runs the stored query of
 * its Report, where :BEGIN and :END stand for the period, :AGENCIES and :DRIVERS for the keys of
 * the selected agencies and drivers, and prints one column per result column. The parameters
 * OUT (pdf, csv or xls) and DESTINATION (folder) say where it goes: DESTINATION + reportName() +
 * "." + OUT, or the viewer without a DESTINATION.
 */
public class MasterReport {

    /**
     * The \b keeps longer words whole, so ":ENDED" stays in the query as it is.
     */
    private static final Pattern TOKEN = Pattern.compile(":(BEGIN|END|AGENCIES|DRIVERS)\\b");
    protected ProgressView pb;
    protected Report report;
    protected Vector<Agence> agencies;
    protected Vector<Conducteur> drivers;
    protected Vector<Vehicule> vehicles;
    protected Date begin;
    protected Date end;
    protected HashMap<String, Object> userParameters;

    public MasterReport() {
    }

    /**
     * The report's data; the period comes from the parameters BEGIN and END.
     */
    public void setValues(ProgressView pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles, HashMap<String, Object> params) {
        this.pb = pb;
        this.report = report;
        this.agencies = agencies != null ? agencies : new Vector<>();
        this.drivers = drivers != null ? drivers : new Vector<>();
        this.vehicles = vehicles != null ? vehicles : new Vector<>();
        // A copy, so the keys put here and by the report never reach the caller's map.
        this.userParameters = params != null ? new HashMap<>(params) : new HashMap<>();
        // Both must be java.util.Date when present; a query using :BEGIN or :END needs them set,
        // or process() fails on null.
        begin = (Date) userParameters.get("BEGIN");
        end = (Date) userParameters.get("END");
    }

    /**
     * The file name: the report's name, the driver when there is only one, the period.
     */
    public String reportName() {
        StringBuilder name = new StringBuilder(report.getCustomizedName());
        // The driver is named only when exactly one is selected.
        if (drivers.size() == 1) name.append(" ").append(drivers.get(0).getNom()).append(" ").append(drivers.get(0).getPrenom());
        if (begin != null && end != null) name.append(" ").append(ConversionTime.dateToString(begin, "yyyy-MM-dd")).append(" ").append(ConversionTime.dateToString(end, "yyyy-MM-dd"));
        return name.toString();
    }

    protected String getOut() {
        // With no OUT the report is a PDF.
        return String.valueOf(userParameters.getOrDefault("OUT", "pdf"));
    }

    protected String getDestination() {
        return (String) userParameters.get("DESTINATION");
    }

    /**
     * Runs the stored query and prints its rows, with totals under the integer columns.
     */
    public void process() {
        if (report.getQuery() == null) {
            TimsLogger.warn("#MasterReport.process# no query for " + report.getCustomizedName());
            return;
        }
        ArrayList<Object> values = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        Matcher m = TOKEN.matcher(report.getQuery());
        while (m.find()) {
            List<Object> bound = new ArrayList<>();
            switch (m.group(1)) {
                case "BEGIN" -> bound.add(new java.sql.Date(begin.getTime()));
                case "END" -> bound.add(new java.sql.Date(end.getTime()));
                case "AGENCIES" -> agencies.forEach(a -> bound.add(a.getCleAgence()));
                // Stands for DRIVERS, the only name left that the pattern can match.
                default -> drivers.forEach(d -> bound.add(d.getCleConducteur()));
            }
            // An empty selection matches nothing.
            m.appendReplacement(sql, bound.isEmpty() ? "NULL" : String.join(", ", Collections.nCopies(bound.size(), "?")));
            // Values are added in token order, which is the order of the ? marks.
            values.addAll(bound);
        }
        m.appendTail(sql);
        CustomReport cr = new CustomReport(reportName());
        ArrayList<Map<String, ?>> data = new ArrayList<>();
        try (PreparedStatement stm = BddTransport.getInstance().getConnection().prepareStatement(sql.toString())) {
            // JDBC parameters count from 1.
            for (int i = 0; i < values.size(); i++) stm.setObject(i + 1, values.get(i));
            ResultSet rs = stm.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            Vector<CustomReportColumn> columns = new Vector<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String type = md.getColumnClassName(i);
                boolean time = type.equals("java.sql.Timestamp");
                // Timestamps and dates both become java.util.Date so the generator gives them a
                // date pattern; only timestamps keep hours and minutes.
                if (time || type.equals("java.sql.Date")) type = Date.class.getName();
                // The label, not the column name, so SQL aliases become the titles and the field
                // names.
                columns.add(new CustomReportColumn(md.getColumnLabel(i), type, time ? "dd/MM/yyyy HH:mm" : null));
            }
            cr.setColumn(columns);
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                // Row keys must equal the column names, since DJGenerator reads each field by that
                // name.
                for (int i = 1; i <= md.getColumnCount(); i++) row.put(md.getColumnLabel(i), rs.getObject(i));
                data.add(row);
            }
        } catch (SQLException ex) {
            // On any SQL error nothing is printed.
            TimsLogger.warn("#MasterReport.process# " + ex);
            return;
        }
        // OUT also decides the pagination in DJGenerator.globalPrebuild; TOTAL adds the sums under
        // integer columns.
        cr.getProperties().putAll(userParameters);
        cr.getProperties().put("TOTAL", true);
        Fonctions.tblToReport(cr, new DJGenerator(), data, getOut(), getDestination());
    }
}
