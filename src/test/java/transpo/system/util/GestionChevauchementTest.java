/*
 * Feeds lists of activities for driver 7701 (card T7CARD) into GestionChevauchement, loads the
 * resulting day file and reads the stored day back through Transport.bdd. The tests cover the
 * daily totals of a new day, re-reading the same source, merging a second source without overlap,
 * turning an overlap into a conflict, failed writes, and moving the last export date back after a
 * merge. The setup clears this driver's days and conflicts and recreates the driver with a last
 * export date. Each test uses its own days, so the tests do not depend on their order.
 */
package transpo.system.util;

import static org.junit.jupiter.api.Assertions.*;

import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Jour;
import java.io.FileWriter;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;
import transpo.system.Transport;

class GestionChevauchementTest {

    static final int D = 7701;
    static Conducteur driver;

    @BeforeAll
    static void db() throws Exception {
        TestDb.init();
        Transport.apiMode = 1;
        TestDb.exec("DELETE FROM t_jour WHERE CLE_CONDUCTEUR = " + D, "DELETE FROM t_conflit WHERE CLE_CONDUCTEUR = " + D,
                "DELETE FROM t_activite_conflit_base WHERE CLE_CONDUCTEUR = " + D, "DELETE FROM t_activite_conflit_analyse WHERE CLE_CONDUCTEUR = " + D,
                "REPLACE INTO t_conducteur (CLE_CONDUCTEUR, NOM, NUMERO_CARTE, DERNIER_EXPORT) VALUES (" + D + ", 'Chevauche', 'T7CARD', '2031-05-10')");
        driver = Conducteur.getByCardNumber("T7CARD");
    }

    /** Activities "type start end" separated by ";", all from one source. */
    static Vector<ActiviteConducteur> acts(String source, String spec) {
        Vector<ActiviteConducteur> v = new Vector<>();
        for (String a : spec.split(";")) {
            // Pieces are trimmed so that both ";" and "; " separators work.
            String[] f = a.trim().split(" ");
            v.add(new ActiviteConducteur(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), "CONDUCTEUR", "SEUL", "INSEREE", "C", source));
        }
        return v;
    }

    static Jour read(String day, String source, int km, String spec) throws Exception {
        String file = Transport.savePath + "jours7.txt";
        FileWriter fJour = new FileWriter(file);
        new GestionChevauchement(acts(source, spec), driver, day, km, fJour, source);
        // The writer must be closed before loadJourFile, otherwise the file may be incomplete when
        // it is loaded.
        fJour.close();
        Transport.bdd.loadJourFile(file);
        // Returns the first day that getJourNew gives for this driver and date.
        return Transport.bdd.getJourNew(D, day, null, 1, false).get(0);
    }

    static int col(String column, String day) throws Exception {
        // Reads an integer column of the stored day through TestDb.count.
        return TestDb.count("SELECT " + column + " FROM t_jour WHERE CLE_CONDUCTEUR = " + D + " AND DATE_JOUR = '" + day + "'");
    }

    @Test
    void storesANewDay() throws Exception {
        assertTrue(Transport.bdd.getJourNew(D, "2031-05-01", null, 1, false).get(0).getActivity().isEmpty());
        // Type 1 covers 300–600, type 2 covers 600–660, type 3 covers 660–700, and the rest is
        // type 4. The last activity is stretched to minute 1440.
        Jour j = read("2031-05-01", "C_1.C1B", 250, "4 0 300; 1 300 600; 2 600 660; 3 660 700; 4 700 1320; 4 1320 1400");
        // Type 4 totals 300 + 620 + 120 = 1040 after that stretch. The day total is 300 + 60 + 40
        // = 400, and the day runs from the first non-rest minute (300) to the last (700).
        assertArrayEquals(new int[] {300, 60, 40, 1040, 400, 300, 700, 60, 250},
                new int[] {col("CUMUL_1", "2031-05-01"), col("CUMUL_2", "2031-05-01"), col("CUMUL_3", "2031-05-01"), col("CUMUL_4", "2031-05-01"), col("CUMUL_JOUR", "2031-05-01"),
                    col("HEURE_DEBUT", "2031-05-01"), col("HEURE_FIN", "2031-05-01"), col("HEURES_NUIT", "2031-05-01"), col("KM", "2031-05-01")});
        assertEquals("C_1.C1B", j.getSourceName());
        // The two consecutive rest activities stay separate, so there are still 6 activities.
        assertEquals(6, j.getActivity().size());
        ActiviteConducteur last = j.getActivity().get(5);
        assertEquals(1440, last.getHeureFin());
        assertEquals("C_1.C1B", last.getNomSource());
        assertEquals("INSEREE", last.getEtatCarte());
    }

    @Test
    void sameDayIsLeftAndFollowingDayIsMerged() throws Exception {
        read("2031-05-02", "disque.jpg", 100, "4 0 300; 1 300 600; 4 600 1440");
        Transport.bdd.addComment(D, "2031-05-02", "pause\tlongue");
        // Reading the same source again leaves the day as it is, including 100 km rather than 200.
        assertEquals(100, read("2031-05-02", "disque.jpg", 100, "4 0 300; 1 300 600; 4 600 1440").getKm());

        // The card's type 2 from 700 to 800 falls inside the disc's rest time, so both sources
        // merge into one day.
        Jour j = read("2031-05-02", "C_2.C1B", 80, "4 0 700; 2 700 800; 4 800 1000");
        // The distances add up (100 + 80), and both source names are kept, joined by ";".
        assertEquals(180, j.getKm());
        assertEquals("disque.jpg;C_2.C1B", j.getSourceName());
        assertEquals("pause\tlongue", Transport.bdd.getCommentJour(D, "2031-05-02"));
        StringBuilder merged = new StringBuilder();
        for (ActiviteConducteur a : j.getActivity()) merged.append(a.getCleType() + " " + a.getHeureDebut() + " " + a.getHeureFin() + ";");
        // The rest from 600 to 1440 is split around the new work, and the day now ends at minute
        // 800.
        assertEquals("4 0 300;1 300 600;4 600 700;2 700 800;4 800 1440;", merged.toString());
        assertEquals(100, col("CUMUL_2", "2031-05-02"));
        assertEquals(800, col("HEURE_FIN", "2031-05-02"));

        read("2031-05-03", "C_3.C1B", 50, "4 0 300; 1 300 600; 4 600 1440");
        // A longer read from the same source replaces the day, so the km becomes 90 and not 50 +
        // 90.
        assertEquals(90, read("2031-05-03", "C_3.C1B", 90, "4 0 300; 1 300 600; 4 600 700; 2 700 720").getKm());
    }

    @Test
    void overlapStoresAConflict() throws Exception {
        read("2031-05-04", "C_4.C1B", 120, "4 0 300; 1 300 600; 4 600 1440");
        // The disc's type 2 from 400 to 500 overlaps the card's driving from 300 to 600, so the
        // stored day keeps the card data (120 km, activity 1 of type 1).
        Jour j = read("2031-05-04", "disque.jpg", 80, "4 0 400; 2 400 500; 4 500 1440");
        assertEquals(120, j.getKm());
        assertEquals(1, j.getActivity().get(1).getCleType());
        // A single open conflict is recorded with both distances: 80 km analysed and 120 km
        // stored.
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_conflit WHERE CLE_CONDUCTEUR = " + D + " AND DATE_JOUR = '2031-05-04' AND KM_ANALYSE = 80 AND KM_BASE = 120 AND CLE_UTILISATEUR = 7 AND OUVERT = 1"));
        // The three stored activities and the three incoming ones are each saved with the
        // conflict, and the analysed set includes the 100-minute work from the disc.
        assertEquals(3, TestDb.count("SELECT COUNT(*) FROM t_activite_conflit_base WHERE CLE_CONDUCTEUR = " + D + " AND DATE_JOUR = '2031-05-04'"));
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_activite_conflit_analyse WHERE CLE_CONDUCTEUR = " + D
                + " AND DATE_JOUR = '2031-05-04' AND CLE_TYPE = 2 AND HEURE_DEBUT = 400 AND HEURE_FIN = 500 AND DUREE = 100 AND NOM_SOURCE = 'disque.jpg' AND LECTEUR = 'CONDUCTEUR'"));
        assertEquals(3, TestDb.count("SELECT COUNT(*) FROM t_activite_conflit_analyse WHERE CLE_CONDUCTEUR = " + D + " AND DATE_JOUR = '2031-05-04'"));
    }

    @Test
    void failedWritesStoreNothing() throws Exception {
        FileWriter closed = new FileWriter(Transport.savePath + "jours7.txt");
        closed.close();
        // A writer that is already closed makes the write fail, and activityAdded reports that
        // nothing was added.
        assertFalse(new GestionChevauchement(acts("C_5.C1B", "4 0 300; 1 300 1440"), driver, "2031-05-05", 10, closed, "C_5.C1B").activityAdded());

        read("2031-05-06", "C_6.C1B", 120, "4 0 300; 1 300 600; 4 600 1440");
        String save = Transport.savePath;
        // Points the save folder at a missing subfolder while the overlapping source is read, and
        // restores it in finally.
        Transport.savePath = save + "missing/";
        try {
            new GestionChevauchement(acts("disque.jpg", "4 0 400; 2 400 500; 4 500 1440"), driver, "2031-05-06", 80, closed, "disque.jpg");
        } finally {
            Transport.savePath = save;
        }
        // Since the overlap could not be written, no conflict row may exist for that day.
        assertEquals(0, TestDb.count("SELECT COUNT(*) FROM t_conflit WHERE CLE_CONDUCTEUR = " + D + " AND DATE_JOUR = '2031-05-06'"));
    }

    @Test
    void mergeBeforeLastExportIsExportedAgain() throws Exception {
        read("2031-05-09", "C_9.C1B", 10, "4 0 300; 1 300 600; 4 600 1440");
        // The property is only set for the merging read and is cleared afterwards.
        System.setProperty("horoquartz", "1");
        try {
            read("2031-05-09", "disque.jpg", 5, "4 0 700; 2 700 800; 4 800 1440");
        } finally {
            System.clearProperty("horoquartz");
        }
        // Merging a day that is before the driver's last export moves DERNIER_EXPORT back to the
        // day before the merged day, and the distances add up to 10 + 5 = 15 km.
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_conducteur WHERE DERNIER_EXPORT = '2031-05-08' AND CLE_CONDUCTEUR = " + D));
        assertEquals(15, col("KM", "2031-05-09"));
    }
}
