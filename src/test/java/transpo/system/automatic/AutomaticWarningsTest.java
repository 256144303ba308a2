/*
 * Runs each automatic warning against seeded data and checks the text it produces. Three agencies
 * get drivers and vehicles whose last change or download is set relative to NOW(), so the results
 * do not depend on the run date; earlier rows for those agencies are deleted first. Each test
 * calls run, which executes a warning and returns its content, and checks which entries fall under
 * which agency heading.
 */
package transpo.system.automatic;

import static org.junit.jupiter.api.Assertions.*;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import java.util.ArrayList;
import java.util.Date;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;
import transpo.system.util.Fonctions;

class AutomaticWarningsTest {

    @BeforeAll
    static void db() throws Exception {
        TestDb.init();
        TestDb.exec("DELETE FROM t_agence WHERE CLE_AGENCE BETWEEN 551 AND 553", "DELETE FROM t_conducteur WHERE CLE_AGENCE BETWEEN 551 AND 553",
                "DELETE FROM t_vehicule WHERE CLE_AGENCE BETWEEN 551 AND 553",
                "INSERT INTO t_agence (CLE_AGENCE, DESCRIPTION) VALUES (551, 'Wlyon'), (552, 'Wnantes'), (553, 'Wbrest')",
                "INSERT INTO t_conducteur (CLE_AGENCE, NOM, PRENOM, DERNIER_CHANGEMENT) VALUES (551, 'Wretard', 'Paul', NOW() - INTERVAL 30 DAY),"
                        + " (551, 'Wjamais', 'Luc', '1970-01-01'), (552, 'Wajour', 'Marc', NOW() - INTERVAL 10 DAY)",
                "INSERT INTO t_vehicule (CLE_VEHICULE, CLE_AGENCE, IMMATRICULATION, VIN, DERNIER_TELECHARGEMENT) VALUES"
                        + " (5501, 551, 'WR-100', 'VF1RED', NOW() - INTERVAL 100 DAY), (5502, 552, 'WR-200', NULL, NOW() - INTERVAL 95 DAY),"
                        + " (5503, 552, 'WO-300', 'VF1ORA', NOW() - INTERVAL 70 DAY), (5504, 553, 'WF-400', NULL, NOW() - INTERVAL 10 DAY)");
        // Drops the cached agencies so the seeded ones are used.
        Agence.setList(null);
    }

    private static String run(AbstractAutomaticWarning w) {
        w.execute();
        return w.getWarnContent();
    }

    private static int occurrences(String text, String part) {
        // With limit -1 trailing empty strings are kept, so a match at the end still counts:
        // "aXbX" split on "X" gives three parts, two matches; part is read as a regular
        // expression.
        return text.split(part, -1).length - 1;
    }

    @Test
    void lateDriversUnderTheirAgency() {
        // Drivers last changed 30 days ago and at the epoch are listed, sorted by name under their
        // agency; the one at 10 days is not, and its agency gets no heading.
        String text = run(new AECardDownload());
        assertTrue(text.contains("depuis plus de 25 jours"));
        assertTrue(text.contains("Agence de Wlyon\r\n\tWjamais Luc\r\n\tWretard Paul\r\n"), text);
        assertEquals(1, occurrences(text, "Wretard"));
        assertFalse(text.contains("Wnantes"));
        assertFalse(text.contains("Wajour"));
    }

    @Test
    void lateVehiclesRedThenOrange() {
        // Vehicles 100 and 95 days without download are red, the 70-day one orange only, the
        // 10-day one in neither; the VIN follows in parentheses only when it is not NULL.
        String red = run(new AEUevDownload());
        assertTrue(red.contains("Agence de Wlyon\r\n\tWR-100 (VF1RED)\r\n"), red);
        assertTrue(red.contains("Agence de Wnantes\r\n\tWR-200\r\n"), red);
        assertFalse(red.contains("WO-300") || red.contains("Wbrest"));

        String orange = run(new AWUevDownload());
        assertTrue(orange.contains("Agence de Wnantes\r\n\tWO-300 (VF1ORA)\r\n"), orange);
        assertFalse(orange.contains("WR-") || orange.contains("Wlyon") || orange.contains("Wbrest"));
    }

    @Test
    void waitingFilesNamedWithTheCompany() throws Exception {
        TestDb.exec("DELETE FROM t_fichier_attente", "INSERT INTO t_fichier_attente (NOM_FICHIER, TRAITE) VALUES ('lu.C1B', 1)");
        // A processed file alone gives null content, meaning no warning; an unprocessed one adds
        // the fixed sentence with CRLF before and after.
        assertNull(run(new WaitingDisc()));
        TestDb.exec("INSERT INTO t_fichier_attente (NOM_FICHIER) VALUES ('attente.V1B')");
        assertEquals("\r\nDes fichiers de la société Transports attendent d'être traités.\r\n", run(new WaitingDisc()));
    }

    @Test
    void vehicleOffencesUnderTheirAgency() throws Exception {
        TestDb.exec("DELETE FROM t_uev_evenement_defaut WHERE CLE_VEHICULE BETWEEN 5501 AND 5504",
                "INSERT INTO t_uev_evenement_defaut (CLE_VEHICULE, TYPE, DEBUT, FIN, EST_DEFAUT) VALUES"
                        + " (5503, 7, '2031-03-04 10:15:00', '2031-03-04 10:17:00', 0), (5501, 4, '2031-03-02 08:00:00', NULL, 0),"
                        + " (5501, 1, '2031-03-02 09:00:00', NULL, 0), (5504, 7, '2031-03-02 09:00:00', NULL, 1)");
        // Of the four seeded events, only the 08:00 and 10:15 ones are expected, each with start
        // time and label under its agency; the 09:00 rows, one of another type and one flagged
        // EST_DEFAUT, are left out.
        String text = run(new AWVehicleOffence());
        assertTrue(text.contains("Agence de Wlyon\r\n\tWR-100 02/03/2031 08:00 Conduite sans carte appropriée\r\n"), text);
        assertTrue(text.contains("Agence de Wnantes\r\n\tWO-300 04/03/2031 10:15 Excès de vitesse\r\n"), text);
        assertFalse(text.contains("Wbrest") || text.contains("09:00"));
    }

    @Test
    void missingDaysOfLastMonth() throws Exception {
        // The first three weekdays of the previous month each get one kind of record, a day row, a
        // linked day type and a calendar day of the driver's calendar, so only days from the
        // fourth on are expected as missing.
        Date first = Fonctions.getFirstDayOfPreviousMonth(null), last = Fonctions.getLastDayOfPreviousMonth(null);
        ArrayList<Date> weekdays = new ArrayList<>();
        for (Date d = first; !d.after(last); d = ConversionTime.addDay(d, 1)) if (!ConversionTime.isWE(d)) weekdays.add(d);
        String[] sql = new String[4];
        for (int i = 0; i < 4; i++) sql[i] = ConversionTime.dateToString(weekdays.get(i), "yyyy-MM-dd");
        // Only rows of driver 5560 and calendar 556 are cleared, so a rerun starts from the same
        // state without touching other data.
        TestDb.exec("DELETE FROM t_conducteur WHERE CLE_CONDUCTEUR = 5560", "DELETE FROM t_jour WHERE CLE_CONDUCTEUR = 5560",
                "DELETE FROM t_lien_jour_conducteur WHERE CLE_CONDUCTEUR = 5560", "DELETE FROM t_calendrier_jour WHERE CLE_CALENDRIER = 556",
                "INSERT INTO t_conducteur (CLE_CONDUCTEUR, CLE_AGENCE, NOM, PRENOM, DERNIER_CHANGEMENT, CLE_CALENDRIER) VALUES (5560, 553, 'Wmanque', 'Leo', NOW(), 556)",
                "INSERT INTO t_jour (CLE_CONDUCTEUR, DATE_JOUR, HEURE_DEBUT) VALUES (5560, '" + sql[0] + "', 360)",
                "INSERT INTO t_lien_jour_conducteur (CLE_CONDUCTEUR, CLE_TYPE_JOUR, DATE_JOUR) VALUES (5560, 3, '" + sql[1] + "')",
                "INSERT INTO t_calendrier_jour (CLE_CALENDRIER, DATE_JOUR, CLE_TYPE_JOUR) VALUES (556, '" + sql[2] + "', 5)");
        String text = run(new MissingActivity());
        String expected = "";
        // Each missing date is followed by a space, matching the line format of the warning.
        for (Date d : weekdays.subList(3, weekdays.size())) expected += ConversionTime.dateToString(d, "dd/MM/yyyy") + " ";
        assertTrue(text.contains("Agence de Wbrest => 1 conducteurs ont des activité manquantes\r\nWmanque Leo => " + expected + "\r\n"), text);
    }
}
