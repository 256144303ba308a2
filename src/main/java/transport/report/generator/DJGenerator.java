/*
 * Turns a CustomReport into a DynamicJasper layout and carries it through to a file or the viewer.
 * The calls go in order: setReport reads the TOTAL flag, prebuild lays out one column per
 * CustomReportColumn into buildReport, compile turns that into jasperReport and keeps the non-null
 * parameters, fill reuses both for each set of rows, and the static write exports a filled print.
 * compile and fill throw JRException when the step before has left nothing, while prebuild only
 * logs its failure or returns when no report is set.
 */
package transport.report.generator;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DJValueFormatter;
import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.constants.Border;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.HorizontalAlign;
import ar.com.fdvs.dj.domain.constants.Page;
import ar.com.fdvs.dj.domain.constants.Transparency;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.view.JasperViewer;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Builds a DynamicJasper report from a CustomReport (one column a CustomReportColumn), compiles
 * it, fills it and writes it.
 */
public class DJGenerator {

    static {
        // A machine without the fonts named by the styles still prints, with a fallback font.
        DefaultJasperReportsContext.getInstance().setProperty("net.sf.jasperreports.awt.ignore.missing.font", "true");
    }

    protected CustomReport report;
    /**
     * The layout from prebuild; it stays null until a prebuild succeeds, and compile refuses to
     * run without it.
     */
    protected DynamicReport buildReport;
    /** Integer columns get a summed footer (report property TOTAL). */
    protected boolean withTotal = false;
    private JasperReport jasperReport;
    /**
     * Compile parameters without null values, shared by compile and every later fill.
     */
    private Map<String, Object> parameters;

    public DJGenerator() {
    }

    public void setReport(CustomReport report) {
        this.report = report;
        // TOTAL is read once here, so it must already be in the properties; only a Boolean true
        // turns totals on, and a null report turns them off.
        withTotal = report != null && Boolean.TRUE.equals(report.getProperties().get("TOTAL"));
    }

    /**
     * Builds the report's layout: one column a CustomReportColumn.
     */
    public void prebuild() {
        if (report == null) {
            // With no report there is nothing to lay out, and buildReport keeps whatever it held
            // before.
            return;
        }
        try {
            DynamicReportBuilder builder = globalPrebuild(new DynamicReportBuilder());
            for (CustomReportColumn column : report.getColumn()) {
                AbstractColumn col = prebuildColumn(column, null, null).build();
                // Only Integer columns get a summed footer, and only when TOTAL was set; the
                // footer is registered before the column itself is added.
                if (column.getType().equals(Integer.class.getName()) && withTotal) {
                    // An expression of "time" marks an integer column of minutes, whose sum prints
                    // through getTimeFormatter, so 125 shows as 2:05.
                    if ("time".equals(column.getExpression())) builder.addGlobalFooterVariable(col, DJCalculation.SUM, getFooterStyle(), getTimeFormatter());
                    else builder.addGlobalFooterVariable(col, DJCalculation.SUM, getFooterStyle());
                }
                builder.addColumn(col);
            }
            buildReport = builder.build();
        } catch (Exception ex) {
            // buildReport keeps its previous value, so a later compile fails with "report not
            // built" if no earlier prebuild succeeded.
            TimsLogger.warn("#DJGenerator.prebuild# " + ex);
        }
    }

    /**
     * Compiles the built report; the parameters (without null values) are given to the report
     * and to its filling.
     */
    public void compile(HashMap<String, Object> parameters) throws JRException {
        if (buildReport == null) throw new JRException("report not built");
        this.parameters = new HashMap<>();
        // A key with a null value is dropped, so neither the compiled report nor any fill sees it.
        parameters.forEach((k, v) -> { if (v != null) this.parameters.put(k, v); });
        jasperReport = DynamicJasperHelper.generateJasperReport(buildReport, new ClassicLayoutManager(), this.parameters);
    }

    /**
     * Fills the compiled report with rows.
     */
    public JasperPrint fill(JRDataSource dataSource) throws JRException {
        if (jasperReport == null) throw new JRException("report not compiled");
        // Each fill gets its own copy, so whatever a fill adds to its map stays out of the stored
        // parameters used by the next fill.
        return JasperFillManager.fillReport(jasperReport, new HashMap<>(parameters), dataSource);
    }

    /**
     * Writes a filled report to destination + name + "." + out (pdf, csv or xls); without a
     * destination, opens it in the viewer.
     */
    public static void write(JasperPrint print, String out, String destination, String name) throws JRException {
        if (destination == null) {
            // The false keeps the application running when the viewer window is closed.
            JasperViewer.viewReport(print, false);
            return;
        }
        // The destination is joined as given, so it needs its trailing separator: "exports/",
        // "Heures" and "csv" give exports/Heures.csv.
        File file = new File(destination + name + "." + out);
        TimsLogger.debug("#DJGenerator.write# " + file);
        try {
            export(print, out, file);
        } catch (JRException | RuntimeException ex) {
            // No half-written file is left for the callers to attach.
            file.delete();
            throw ex;
        }
    }

    private static void export(JasperPrint print, String out, File file) throws JRException {
        // Any out other than csv or xls falls through to PDF, still under the extension given.
        if ("csv".equals(out)) {
            JRCsvExporter exporter = new JRCsvExporter();
            exporter.setExporterInput(new SimpleExporterInput(print));
            exporter.setExporterOutput(new SimpleWriterExporterOutput(file, "UTF-8"));
            exporter.exportReport();
        } else if ("xls".equals(out)) {
            JRXlsExporter exporter = new JRXlsExporter();
            exporter.setExporterInput(new SimpleExporterInput(print));
            exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));
            exporter.exportReport();
        } else {
            JasperExportManager.exportReportToPdfFile(print, file.getPath());
        }
    }

    /**
     * Settings of the whole report: title, styles, page, one long page for csv and xls.
     */
    protected DynamicReportBuilder globalPrebuild(DynamicReportBuilder builder) {
        // getContentStyle returns a new Style each time, so turning this one into the title style
        // leaves the content style untouched.
        Style title = getContentStyle();
        title.setFont(font(14, true));
        title.setBorder(Border.NO_BORDER());
        // With no rows, the title and headers still print; the French locale sets number and date
        // formatting.
        builder.setTitle(report.getName()).setTitleStyle(title).setUseFullPageWidth(true).setReportLocale(Locale.FRANCE).setWhenNoDataAllSectionNoDetail();
        // The null is the subtitle style; the grand total legend labels the footer row that
        // prebuild adds for integer columns.
        builder.setDefaultStyles(title, null, getHeaderStyle(), getContentStyle()).setGrandTotalLegendStyle(getFooterStyle()).setGrandTotalLegend(LanguageTranslator.getString("generics.total"));
        // Seven columns or more switch to A4 landscape.
        if (report.getColumn().size() > 6) builder.setPageSizeAndOrientation(Page.Page_A4_Landscape());
        Object out = report.getProperties().get("OUT");
        // For csv and xls the report is one long page, so headers appear once; OUT comes from the
        // report properties, and without it pagination stays on.
        builder.setIgnorePagination("csv".equals(out) || "xls".equals(out));
        return builder;
    }

    /**
     * The column of a CustomReportColumn: its name as field and title, its type, its pattern
     * for dates (dd/MM/yyyy by default); the styles given replace the header and content ones.
     */
    protected ColumnBuilder prebuildColumn(CustomReportColumn column, Style headerStyle, Style contentStyle) {
        // The column name is both the field read from each row and the title, so the rows must be
        // keyed by that exact name.
        ColumnBuilder cb = ColumnBuilder.getNew().setColumnProperty(column.getName(), column.getType()).setTitle(column.getName());
        cb.setHeaderStyle(headerStyle != null ? headerStyle : getHeaderStyle()).setStyle(contentStyle != null ? contentStyle : getContentStyle());
        // Only java.util.Date columns get a pattern; the expression overrides dd/MM/yyyy, as with
        // dd/MM/yyyy HH:mm for timestamps.
        if (column.getType().equals("java.util.Date")) cb.setPattern(column.getExpression() != null ? column.getExpression() : "dd/MM/yyyy");
        return cb;
    }

    private static Font font(int size, boolean bold) {
        // Size, screen font, PDF font, encoding, and false to leave the font out of the PDF; a
        // missing screen font falls back through the property set in the static block.
        Font font = new Font(size, "SansSerif", bold ? "Helvetica-Bold" : "Helvetica", "Cp1252", false);
        font.setBold(bold);
        return font;
    }

    protected Style getContentStyle() {
        Style style = new Style();
        style.setFont(font(9, false));
        style.setBorder(Border.THIN());
        style.setTransparency(Transparency.OPAQUE);
        style.setBackgroundColor(Color.WHITE);
        return style;
    }

    protected Style getHeaderStyle() {
        Style style = getContentStyle();
        style.setFont(font(9, true));
        style.setBackgroundColor(new Color(220, 220, 220));
        style.setHorizontalAlign(HorizontalAlign.CENTER);
        return style;
    }

    protected Style getFooterStyle() {
        Style style = getContentStyle();
        style.setFont(font(9, true));
        return style;
    }

    /**
     * Shows a number of minutes as hours:minutes (125 gives 2:05).
     */
    protected DJValueFormatter getTimeFormatter() {
        return new DJValueFormatter() {
            @Override
            public Object evaluate(Object value, Map fields, Map variables, Map parameters) {
                // A null sum prints as an empty cell.
                if (value == null) return "";
                long minutes = ((Number) value).longValue();
                // Sign and magnitude are split so negatives read correctly: -125 gives 125 / 60 =
                // 2 and 125 % 60 = 5, printed as -2:05.
                return (minutes < 0 ? "-" : "") + Math.abs(minutes) / 60 + ":" + String.format("%02d", Math.abs(minutes) % 60);
            }

            @Override
            public String getClassName() {
                // The formatter yields text, so the footer cell is declared a String.
                return String.class.getName();
            }
        };
    }
}
