/*
 * Checks the scheduled warning and report jobs against a test database that is seeded once. The
 * seed holds three drivers of one agency, a vehicle, a fuel fill and an offence dated in the
 * previous month. Each job runs through attached, which executes it and returns its single
 * attachment under Transport.savePath. The tests then read that file as CSV text or check its PDF
 * header. The service-report test looks for per-driver PDFs whose names carry the previous month's
 * bounds. The obligation test also builds the obligation table model directly and reads its rows
 * through TableSorter.
 */
package transpo.system.automatic;

import static org.junit.jupiter.api.Assertions.*;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.component.TableSorter;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;
import transpo.system.Transport;
import transpo.system.ui.modele.TMObligationState;
import transpo.system.util.Fonctions;

class ReportWarningsTest {

    /**
     * Tenth day of the previous month as yyyy-MM-dd, so the seeded fill, offence and day rows all
     * fall inside a previous-month period.
     */
    static String lastMonth;

    @BeforeAll
    static void db() throws Exception {
        TestDb.init();
        lastMonth = ConversionTime.dateToString(ConversionTime.addDay(Fonctions.getFirstDayOfPreviousMonth(null), 9), "yyyy-MM-dd");
        // First day of the month before now plus three months, plus 14 days: the 15th of the month
        // two months ahead. Only Renard gets this near card end, while Loutre's card runs to 2040.
        String cardEnd = ConversionTime.dateToString(ConversionTime.addDay(Fonctions.getFirstDayOfPreviousMonth(ConversionTime.add(new Date(), Calendar.MONTH, 3)), 14), "yyyy-MM-dd");
        // The deletes run before the inserts so a rerun starts from the same rows, and INSERT
        // IGNORE keeps an existing agency 6601. Cyril has an empty matricule and no card end date.
        TestDb.exec("DELETE FROM t_conducteur WHERE CLE_CONDUCTEUR BETWEEN 6601 AND 6603", "DELETE FROM t_vehicule WHERE CLE_VEHICULE = 6601",
                "DELETE FROM t_consommation WHERE CLE_VEHICULE = 6601", "DELETE FROM t_infraction WHERE CLE_CONDUCTEUR = 6602",
                "INSERT IGNORE INTO t_agence VALUES (6601, 'Agence R6')",
                "INSERT INTO t_conducteur (CLE_CONDUCTEUR, CLE_AGENCE, NOM, PRENOM, MATRICULE, DATE_FIN_VALIDITE_CARTE) VALUES"
                        + " (6601, 6601, 'Renard', 'Alix', 'M6601', '" + cardEnd + "'), (6602, 6601, 'Loutre', 'Basile', 'M6602', '2040-01-01'), (6603, 6601, 'Blaireau', 'Cyril', '', NULL)",
                "INSERT INTO t_vehicule (CLE_VEHICULE, CLE_AGENCE, IMMATRICULATION, VIN) VALUES (6601, 6601, 'R6-001', 'VINR6')",
                "INSERT INTO t_consommation (CLE_VEHICULE, DATE_PLEIN, LITRES) VALUES (6601, '" + lastMonth + "', 321)",
                "INSERT INTO t_infraction (CLE_CONDUCTEUR, DATE_INFRACTION, NATURE) VALUES (6602, '" + lastMonth + " 10:00', 'Repos journalier insuffisant')");
        // Resets the agency list held by Agence once agency 6601 exists.
        Agence.setList(null);
    }

    /**
     * Runs the warning, then requires a non-null message and exactly one attachment. That file
     * must exist under Transport.savePath and end with ext, and its path is the failure message.
     */
    static File attached(AbstractAutomaticWarning warning, String ext) {
        warning.execute();
        assertNotNull(warning.getWarnContent());
        assertEquals(1, warning.getAttachment().size());
        File file = warning.getAttachment().get(0);
        assertTrue(file.exists() && file.getPath().startsWith(Transport.savePath) && file.getName().endsWith(ext), file.getPath());
        return file;
    }

    static void assertPdf(File file) throws Exception {
        // Reads the whole file and compares its first four bytes with the PDF signature. A file
        // shorter than four bytes fails with an exception rather than an assertion.
        assertEquals("%PDF", new String(Files.readAllBytes(file.toPath()), 0, 4));
    }

    @Test
    void cardRenewalAttachesTheCsvOfCardsEnding() throws Exception {
        String csv = Files.readString(attached(new ARCardRenewal(), ".csv").toPath());
        assertTrue(csv.contains("Renard,Alix"), csv);
        // The 2040 card end falls outside the renewal list.
        assertFalse(csv.contains("Loutre"));
    }

    @Test
    void consumptionOffencesAndLettersAttachTheirPdf() throws Exception {
        assertPdf(attached(new ARConsumption(), ".pdf"));
        assertPdf(attached(new AROffence(), ".pdf"));
        assertPdf(attached(new ARLOffenceLetter(), ".pdf"));
    }

    @Test
    void lateDownloadsListedUnderTheirAgency() throws Exception {
        AWLDownload warning = new AWLDownload();
        attached(warning, ".csv");
        String text = warning.getWarnContent();
        // indexOf must be above zero, so the agency heading cannot open the text. The search for
        // the tab-indented driver and vehicle lines starts at that heading.
        int agency = text.indexOf("Agence de Agence R6");
        assertTrue(agency > 0, text);
        String part = text.substring(agency);
        assertTrue(part.contains("\tRenard Alix") && part.contains("\tLoutre Basile") && part.contains("\tR6-001 VINR6"), part);
    }

    @Test
    void serviceReportPerDriverWithRegistrationNumber() throws Exception {
        // INSERT IGNORE leaves an existing Loutre row for that day in place; 250 and 410 go to
        // CUMUL_1 and KM.
        TestDb.exec("INSERT IGNORE INTO t_jour (CLE_CONDUCTEUR, DATE_JOUR, CUMUL_1, KM) VALUES (6602, '" + lastMonth + "', 250, 410)");
        // Report names end with a space, the previous month's first day, a space, its last day and
        // .pdf.
        String period = " " + ConversionTime.dateToString(Fonctions.getFirstDayOfPreviousMonth(null), "yyyy-MM-dd") + " "
                + ConversionTime.dateToString(Fonctions.getLastDayOfPreviousMonth(null), "yyyy-MM-dd") + ".pdf";
        File alix = new File(Transport.savePath + "Relevé d'activité Renard Alix" + period);
        File basile = new File(Transport.savePath + "Relevé d'activité Loutre Basile" + period);
        File cyril = new File(Transport.savePath + "Relevé d'activité Blaireau Cyril" + period);
        // Old reports of Alix and Basile are removed first, so the PDF checks see files from this
        // run. Cyril's file is only checked to be absent.
        alix.delete();
        basile.delete();
        // apiMode is set to 0 beforehand and must still be 0 after the generator runs.
        Transport.apiMode = 0;
        new ARNDDSServiceGenerator().execute();
        assertEquals(0, Transport.apiMode);
        assertPdf(alix);
        assertPdf(basile);
        assertFalse(cyril.exists());
    }

    static Map<String, ?> row(List<Map<String, ?>> data, String name) {
        // Returns the first row whose Nom column equals name, and throws NoSuchElementException
        // when none matches.
        return data.stream().filter(r -> name.equals(r.get("Nom"))).findFirst().orElseThrow();
    }

    @Test
    void obligationsNextExpiryPerType() throws Exception {
        // Renard gets two expiries of type 6601, one past and one future; Loutre gets only a past
        // one.
        TestDb.exec("DELETE FROM t_obligation WHERE CLE_CONDUCTEUR IN (6601, 6602)", "INSERT IGNORE INTO t_type_obligation VALUES (6601, 'Visite R6', 0)",
                "INSERT INTO t_obligation (CLE_CONDUCTEUR, CLE_TYPE, DATE_EXPIRATION) VALUES (6601, 6601, '2020-01-01'), (6601, 6601, '2041-05-01'), (6602, 6601, '2021-01-01')");
        assertPdf(attached(new ARObligation(), ".pdf"));

        // The model takes every driver, the types, and the next obligation computed from what
        // loadLastList returns for driver 6601.
        Vector<EmployeeObligationType> types = EmployeeObligationType.loadList(false);
        TableSorter sorter = new TableSorter(new TMObligationState(Conducteur.loadList(), types,
                Fonctions.getNextObligation(EmployeeObligation.loadLastList(6601, 0), false, null, null)));
        List<Map<String, ?>> data = sorter.getData();
        // Of Renard's two dates, the later 2041 one is the value in the type's column.
        assertEquals(java.sql.Date.valueOf("2041-05-01"), row(data, "Renard").get("Visite R6"));
        assertEquals(60, row(data, "Renard").get("Visite R6_ID"));
        assertEquals(-1, row(data, "Loutre").get("Visite R6_ID"));
        // Sorts on column 0 with direction -1, after which Renard must come before Loutre.
        sorter.setSortingStatus(0, -1);
        assertTrue(sorter.getData().indexOf(row(sorter.getData(), "Renard")) < sorter.getData().indexOf(row(sorter.getData(), "Loutre")));

        // Second model: drivers from Conducteur.loadList(6601) and obligations from
        // loadLastList(0, 0) with the flag true. Here Loutre gets no date and Renard keeps one.
        data = new TableSorter(new TMObligationState(Conducteur.loadList(6601), types,
                Fonctions.getNextObligation(EmployeeObligation.loadLastList(0, 0), true, null, null))).getData();
        assertNull(row(data, "Loutre").get("Visite R6"));
        assertNotNull(row(data, "Renard").get("Visite R6"));
    }
}
