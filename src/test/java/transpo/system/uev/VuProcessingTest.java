/*
 * Builds vehicle-unit download files byte by byte in two layouts with the B builder from
 * VuFileParserTest, writes them to a temporary folder, and runs them through VuProcessingG2 or
 * VuProcessingG1. It then reads the four UEV tables and t_vehicule back with GROUP_CONCAT queries
 * and compares them with values derived from the same inputs (T, CARDS, minute). vehicle() must
 * run first in each test: it sets the VIN that the file is matched against and clears earlier rows
 * for that key. The asserted statuses are 1 for a stored file, 3 for an unknown VIN and 0 for a
 * truncated file.
 */
package transpo.system.uev;

import static org.junit.jupiter.api.Assertions.*;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.JourUEV;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import transpo.system.TestDb;
import transpo.system.Transport;
import transpo.system.uev.VuFileParserTest.B;

class VuProcessingTest {

    static final long T = 1715126400L; // 2024-05-08 00:00 UTC
    /**
     * Every event and fault carries these four numbers in this order, and assertStored expects
     * them in the order of the driver-start, co-driver-start, driver-end and co-driver-end card
     * columns.
     */
    static final String[] CARDS = {"C8A", "C8B", "C8C", "C8D"};
    /**
     * Sums the row counts of all four UEV tables, so a single comparison shows that a run added
     * nothing anywhere.
     */
    static final String TABLES = "SELECT (SELECT COUNT(*) FROM t_jour_uev) + (SELECT COUNT(*) FROM t_uev_evenement_defaut)"
            + " + (SELECT COUNT(*) FROM t_uev_vitesse) + (SELECT COUNT(*) FROM t_uev_vitesse_detail)";
    @TempDir
    Path dir;

    @BeforeAll
    static void db() {
        TestDb.init();
    }

    /** An event or fault: type, purpose, begin, end (10 minutes later), four cards of the generation, filler up to size. */
    static B eventFault(int type, long begin, int generation, int size) {
        // Writes the type byte, the purpose byte 2 (read back as OBJET 2), then 4-byte begin and
        // end times. With begin T + 3000, the end is T + 3600, which is the FIN that assertStored
        // expects.
        B b = new B().u(type, 1).u(2, 1).u(begin, 4).u(begin + 600, 4);
        // A generation-2 record uses B.card for each number; a generation-1 record writes two
        // bytes and then the number through s at width 16.
        for (String c : CARDS) if (generation == 2) b.card(c); else b.u(1, 1).u(0x11, 1).s(c, 16);
        // Pads with zero bytes up to the declared record size, so the callers' sizes (101 and 102
        // for g2, 82 and 83 for g1) must be at least the built length.
        return b.z(size - b.size());
    }

    static byte[] g2(String vin) {
        // The third record holds the download time, T plus two days and one hour, which the first
        // test later reads as DERNIER_TELECHARGEMENT.
        B f = new B().u(0x7621, 2).rec(0x0A, 17, 1, new B().s(vin, 17)).rec(0x0B, 14, 1, new B().u(1, 1).s("GG-808-GG", 13))
                .rec(3, 4, 1, new B().u(T + 2 * 86400 + 3600, 4));
        // The two days have odometer readings 200100 and 200350, so their daily distances are 100
        // (against the day stored beforehand) and 250.
        f.add(VuFileParserTest.activityDay(T, 200100, new B(), 0, new B()).toByteArray());
        f.add(VuFileParserTest.activityDay(T + 86400, 200350, new B(), 0, new B()).toByteArray());
        // Type 0x31 (49) is stored as a fault and type 0x04 as an event. The last record is one
        // overspeed with maximum 105, average 95 and card C8A.
        f.u(0x7623, 2).rec(0x18, 101, 1, eventFault(0x31, T + 3000, 2, 101)).rec(0x15, 102, 1, eventFault(0x04, T + 4000, 2, 102))
                .rec(0x1B, 32, 1, new B().u(0x07, 1).u(1, 1).u(T + 6000, 4).u(T + 6120, 4).u(105, 1).u(95, 1).card("C8A").u(0, 1));
        B speeds = new B();
        // Each speed record is a 4-byte start time followed by 60 speed bytes, which makes the
        // 64-byte size given to rec. The offset 27000 s equals minute 450 of the day, so minutes
        // 450 and 451 are expected.
        for (int m = 0; m < 2; m++) speeds.u(T + 27000 + 60 * m, 4).add(minute(m));
        return f.u(0x7624, 2).rec(0x12, 64, 2, speeds).toByteArray();
    }

    static byte[] g1(String vin) {
        // Unlike g2, this layout has fixed-width fields and zero filler in place of tagged
        // records, and every block ends in 128 zero bytes. The download time is T plus three days.
        B f = new B().u(0x7601, 2).z(388).s(vin, 17).u(0x11, 1).u(1, 1).s("GG-801-GG", 13).u(T + 3 * 86400, 4).z(8 + 1 + 58).u(0, 2).z(128);
        // Day d has odometer 300000 + 80·d, so the stored rows are 300000 with daily distance 0
        // and 300080 with daily distance 80.
        for (int d = 0; d < 2; d++) f.u(0x7602, 2).u(T + d * 86400, 4).u(300000 + 80 * d, 3).u(0, 2).u(1, 2).u(0x1800 | 450, 2).u(0, 3).z(128);
        // Each event or fault is preceded by a count byte of 1. The overspeed uses 110 and 90 so
        // that it differs from the g2 values.
        f.u(0x7603, 2).u(1, 1).add(eventFault(0x31, T + 3000, 1, 82).toByteArray()).u(1, 1).add(eventFault(0x04, T + 4000, 1, 83).toByteArray()).z(9)
                .u(1, 1).u(0x07, 1).u(1, 1).u(T + 6000, 4).u(T + 6120, 4).u(110, 1).u(90, 1).u(1, 1).u(0x11, 1).s("C8A", 16).u(0, 1).u(0, 1).z(128);
        return f.u(0x7604, 2).u(1, 2).u(T + 27000, 4).add(minute(0)).z(128).toByteArray();
    }

    /**
     * Second i of minute m has speed 70 + m + i % 3, for example 70, 71, 72, 70, … for minute 0.
     * speeds(m) renders the same values as the semicolon-separated text expected in VITESSES.
     */
    static byte[] minute(int m) {
        byte[] speeds = new byte[60];
        for (int i = 0; i < 60; i++) speeds[i] = (byte) (70 + m + i % 3);
        return speeds;
    }

    static String speeds(int m) {
        return IntStream.range(0, 60).mapToObj(i -> String.valueOf(70 + m + i % 3)).collect(Collectors.joining(";"));
    }

    /**
     * Formats epoch seconds the way the stored DATETIME columns read back, so expected rows can be
     * written from T offsets.
     */
    static String ts(long seconds) {
        return ConversionTime.dateToString(new Date(seconds * 1000), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns the first column of the first row. The GROUP_CONCAT queries used here always return
     * one row, whose value is null when nothing matches.
     */
    static String row(String sql) throws Exception {
        try (Statement stm = Transport.bdd.getConnection().createStatement(); ResultSet rs = stm.executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    File write(String name, byte[] data) throws Exception {
        return Files.write(dir.resolve(name), data).toFile();
    }

    static void vehicle(int id, String vin) throws Exception {
        // Recreates the vehicle with the given VIN, which is how a file is matched to a vehicle,
        // then deletes its UEV rows so the stored results come from this run only.
        TestDb.exec("DELETE FROM t_vehicule WHERE CLE_VEHICULE = " + id, "INSERT INTO t_vehicule (CLE_VEHICULE, IMMATRICULATION, VIN) VALUES (" + id + ", 'GG', '" + vin + "')");
        for (String t : new String[] {"t_jour_uev", "t_uev_evenement_defaut", "t_uev_vitesse", "t_uev_vitesse_detail"})
            TestDb.exec("DELETE FROM " + t + " WHERE CLE_VEHICULE = " + id);
    }

    static void assertStored(int id, String days, String overSpeed, String details) throws Exception {
        String where = " WHERE CLE_VEHICULE = " + id;
        // GROUP_CONCAT joins rows with commas, so days is one string of "day km daily-km" groups
        // in date order.
        assertEquals(days, row("SELECT GROUP_CONCAT(CONCAT_WS(' ', JOUR, KM, KM_JOUR) ORDER BY JOUR) FROM t_jour_uev" + where));
        String cards = String.join(" ", CARDS);
        // Rows are ordered by EST_DEFAUT, so the type-4 event (EST_DEFAUT 0) comes before the
        // type-49 fault.
        assertEquals("0 4 2 " + ts(T + 4000) + " " + ts(T + 4600) + " " + cards + "," + "1 49 2 " + ts(T + 3000) + " " + ts(T + 3600) + " " + cards,
                row("SELECT GROUP_CONCAT(CONCAT_WS(' ', EST_DEFAUT, TYPE, OBJET, DEBUT, FIN, CARTE_CONDUCTEUR_DEBUT, CARTE_CONVOYEUR_DEBUT,"
                        + " CARTE_CONDUCTEUR_FIN, CARTE_CONVOYEUR_FIN) ORDER BY EST_DEFAUT) FROM t_uev_evenement_defaut" + where));
        assertEquals(ts(T + 6000) + " " + ts(T + 6120) + " " + overSpeed + " C8A",
                row("SELECT GROUP_CONCAT(CONCAT_WS(' ', DEBUT, FIN, VITESSE_MAX, VITESSE_MOYENNE, CARTE)) FROM t_uev_vitesse" + where));
        // Speed minutes are joined with "|" because each VITESSES value already contains
        // semicolons.
        assertEquals(details, row("SELECT GROUP_CONCAT(CONCAT_WS(' ', JOUR, MINUTE, VITESSES) ORDER BY MINUTE SEPARATOR '|') FROM t_uev_vitesse_detail" + where));
    }

    @Test
    void aG2FileIsStoredOnce() throws Exception {
        vehicle(8801, "VF8ISSUE8G2VU0001");
        // Stores an earlier day at 200000 km, so the first day in the file gets a daily distance
        // of 200100 − 200000 = 100, while the earlier row keeps 0.
        new JourUEV(8801, new Date((T - 86400) * 1000), 200000, 0).store();
        File file = write("g2.V1B", g2("VF8ISSUE8G2VU0001"));
        // The second pass reads the same file again and must leave exactly the same rows, with no
        // duplicates.
        for (int i = 0; i < 2; i++) {
            assertEquals(1, new VuProcessingG2(file).run().getStatus());
            assertStored(8801, "2024-05-07 200000 0,2024-05-08 200100 100,2024-05-09 200350 250", "105 95",
                    "2024-05-08 450 " + speeds(0) + "|2024-05-08 451 " + speeds(1));
        }
        // The stored download time reads back with a ".0" fraction, so the suffix is appended.
        assertEquals(ts(T + 2 * 86400 + 3600) + ".0", row("SELECT DERNIER_TELECHARGEMENT FROM t_vehicule WHERE CLE_VEHICULE = 8801"));
    }

    @Test
    void aG1FileIsStoredTheSameWay() throws Exception {
        vehicle(8802, "VF8ISSUE8G1VU0002");
        // No earlier day is stored here, so the first day's daily distance is 0.
        assertEquals(1, new VuProcessingG1(write("g1.V1B", g1("VF8ISSUE8G1VU0002"))).run().getStatus());
        assertStored(8802, "2024-05-08 300000 0,2024-05-09 300080 80", "110 90", "2024-05-08 450 " + speeds(0));
        assertEquals(ts(T + 3 * 86400) + ".0", row("SELECT DERNIER_TELECHARGEMENT FROM t_vehicule WHERE CLE_VEHICULE = 8802"));
    }

    @Test
    void unknownVehicleWarnsAndDamagedFileFails() throws Exception {
        int before = TestDb.count(TABLES);
        // The VIN has no row in t_vehicule. The run reports status 3, names both the VIN and the
        // plate in its message, and must leave every table count unchanged.
        var unknown = new VuProcessingG2(write("u.V1B", g2("VF8UNKNOWNVIN0008"))).run();
        assertEquals(3, unknown.getStatus());
        assertTrue(unknown.getInfo().getReadableString().contains("VF8UNKNOWNVIN0008"));
        assertTrue(unknown.getInfo().getReadableString().contains("GG-808-GG"));
        assertEquals(before, TestDb.count(TABLES));

        vehicle(8803, "VF8ISSUE8BADVU003");
        byte[] g2 = g2("VF8ISSUE8BADVU003"), g1 = g1("VF8ISSUE8BADVU003");
        // Dropping the last 100 bytes cuts into the 128 bytes of speed records at the end of the
        // g2 file.
        assertEquals(0, new VuProcessingG2(write("d2.V1B", Arrays.copyOf(g2, g2.length - 100))).run().getStatus());
        // Offset where the speed block starts: the full length minus its 2-byte tag, 2-byte count,
        // 64-byte minute record and 128 trailing bytes.
        int speedFile = g1.length - 2 - 2 - 64 - 128;
        // Cutting 128 + 1 + 10 bytes before that offset ends the file inside the card number of
        // the overspeed record. The day blocks before the cut are still complete, yet no day row
        // may be stored.
        assertEquals(0, new VuProcessingG1(write("d1.V1B", Arrays.copyOf(g1, speedFile - 128 - 1 - 10))).run().getStatus());
        assertEquals(0, TestDb.count("SELECT COUNT(*) FROM t_jour_uev WHERE CLE_VEHICULE = 8803"));
    }
}
