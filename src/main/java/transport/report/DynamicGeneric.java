package transport.report;

import fr.bradevio.data.bdd.CustomReport;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import transpo.system.TimsLogger;

import transport.report.generator.DJGenerator;

/**
 * A report whose rows are computed in Java and printed through a DynamicJasper generator: the
 * subclass builds its CustomReport, compiles it, then load() fills it and generate() writes it.
 */
public class DynamicGeneric extends MasterReport {

    protected CustomReport customReport;
    private DJGenerator generator;
    private JasperPrint print;

    public DJGenerator getGenerator() {
        return generator;
    }

    public void setGenerator(DJGenerator generator) {
        this.generator = generator;
    }

    /**
     * Fills the compiled report with the rows; name becomes the document's name.
     */
    protected void load(JRDataSource dataSource, String name) throws JRException {
        // Needs setGenerator() and a compiled generator first; fill() throws JRException
        // otherwise, and print then keeps its earlier value.
        print = generator.fill(dataSource);
        print.setName(name);
    }

    /**
     * Writes the filled report to DESTINATION + reportName() + "." + OUT, or opens the viewer.
     */
    protected void generate() {
        // Calling generate() before load(), or after a failed load(), only logs a warning.
        if (print == null) {
            TimsLogger.warn("#DynamicGeneric.generate# nothing loaded for " + reportName());
            return;
        }
        try {
            // A null DESTINATION opens the viewer instead of writing a file.
            DJGenerator.write(print, getOut(), getDestination(), reportName());
        } catch (JRException ex) {
            TimsLogger.warn("#DynamicGeneric.generate# " + ex);
        }
    }
}
