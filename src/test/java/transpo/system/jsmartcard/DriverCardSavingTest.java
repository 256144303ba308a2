/*
 * Builds driver-card files byte by byte and feeds them to DriverCardSaving. The tests then read
 * back the t_jour, t_conflit and t_conducteur rows written for test drivers 9901 and 9902. card
 * assembles an identification block, a 128-byte signature and an activity block whose daily
 * records, each made by record, sit in a cyclic buffer that wraps. ef, text and write are the
 * big-endian and fixed-width helpers both builders use. The tests cover a first and a repeated
 * read, an overlapping day, an unknown card number and a truncated file.
 */
package transpo.system.jsmartcard;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;
import transpo.system.Transport;
import transpo.system.util.reader.FileReadResult;

public class DriverCardSavingTest {

    @BeforeAll
    static void db() throws Exception {
        TestDb.init();
        // apiMode is set to 1 before any card of the class is read.
        Transport.apiMode = 1;
        for (int d = 9901; d <= 9902; d++) {
            // REPLACE resets each driver with an old card end, so the later check on the 2036 end
            // and DERNIER_CHANGEMENT shows the read updated the row.
            TestDb.exec("DELETE FROM t_jour WHERE CLE_CONDUCTEUR = " + d, "DELETE FROM t_conflit WHERE CLE_CONDUCTEUR = " + d,
                    "REPLACE INTO t_conducteur (CLE_CONDUCTEUR, NOM, NUMERO_CARTE, DATE_FIN_VALIDITE_CARTE) VALUES (" + d + ", 'Carte', 'T9CARD" + d + "', '2020-01-01')");
        }
    }

    /** A day "yyyy-MM-dd km type minute; type minute...": its CardActivityDailyRecord. */
    static byte[] record(int previous, String spec) {
        // The limit of 3 keeps the inner spaces of the changes: '2032-03-03 0 4 0' gives the
        // single change '4 0'.
        String[] f = spec.split(" ", 3);
        String[] changes = f[2].split(";");
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        write(r, previous, 2);
        // Record length is 12 header bytes (previous length, this length, date, a constant 1, km)
        // plus 2 per change, so three changes give 18.
        write(r, 12 + 2 * changes.length, 2);
        // Midnight UTC of the date in epoch seconds, cast to int.
        write(r, (int) LocalDate.parse(f[0]).atStartOfDay(ZoneOffset.UTC).toEpochSecond(), 4);
        write(r, 1, 2);
        write(r, Integer.parseInt(f[1]), 2);
        for (String c : changes) {
            String[] a = c.trim().split(" ");
            // slot 0 (driver), single, card inserted; activity 1 driving = 11 ... 4 rest = 00
            write(r, (4 - Integer.parseInt(a[0])) << 11 | Integer.parseInt(a[1]), 2);
        }
        return r.toByteArray();
    }

    /** A card file: identification, its signature, and the days in a cyclic buffer that wraps. */
    public static File card(String fileName, String number, String surname, String... days) throws Exception {
        // id receives the identification fields in order, each text padded to its width; linear
        // receives the daily records back to back.
        ByteArrayOutputStream id = new ByteArrayOutputStream(), linear = new ByteArrayOutputStream();
        id.write(0x11);
        text(id, number, 16);
        text(id, "\001PREFECTURE", 36);
        write(id, 0, 4);
        write(id, 0, 4);
        // Card end date, which the first test expects to find in t_conducteur as 2036-03-31.
        write(id, (int) LocalDate.parse("2036-03-31").atStartOfDay(ZoneOffset.UTC).toEpochSecond(), 4);
        text(id, "\001" + surname, 36);
        text(id, "\001Jean", 36);
        write(id, 0x19800101, 4);
        text(id, "fr", 2);
        // previous carries each record's length into the next header (0 for the first), and last
        // keeps the offset of the final record in linear.
        int previous = 0, last = 0;
        for (String d : days) {
            byte[] rec = record(previous, d);
            last = linear.size();
            linear.write(rec);
            previous = rec.length;
        }
        // The buffer has 6 spare bytes, and the first record starts 20 bytes before its end. In
        // the first test, records of 18, 20 and 14 bytes total 52, giving size 58 and start 38.
        // The first 20 bytes fill 38..57 and the other 32 wrap to 0..31.
        int size = linear.size() + 6, start = size - 20;
        byte[] activity = new byte[4 + size];
        byte[] l = linear.toByteArray();
        for (int i = 0; i < l.length; i++) activity[4 + (start + i) % size] = l[i];
        // The four leading bytes hold two big-endian buffer positions: where the first record
        // starts and where the last one does. In that example, last 38 gives (38 + 38) % 58 = 18.
        activity[0] = (byte) (start >> 8);
        activity[1] = (byte) start;
        activity[2] = (byte) ((start + last) % size >> 8);
        activity[3] = (byte) ((start + last) % size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The identification and its 128-byte signature share id 0x0520 with types 0 and 1; the
        // activity block is 0x0504 type 0.
        ef(out, 0x0520, 0, id.toByteArray());
        ef(out, 0x0520, 1, new byte[128]);
        ef(out, 0x0504, 0, activity);
        // Written under Transport.savePath, replacing any file of that name.
        File f = new File(Transport.savePath, fileName);
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    /**
     * Writes a 2-byte id, a 1-byte type and a 2-byte length, then the data.
     */
    static void ef(ByteArrayOutputStream out, int id, int type, byte[] data) {
        write(out, id, 2);
        out.write(type);
        write(out, data.length, 2);
        out.writeBytes(data);
    }

    static void text(ByteArrayOutputStream out, String s, int length) {
        // Left-aligned and space-padded to length in ISO-8859-1. A longer string is not cut, so
        // callers must stay within length.
        out.writeBytes(String.format("%-" + length + "s", s).getBytes(StandardCharsets.ISO_8859_1));
    }

    static void write(ByteArrayOutputStream out, int value, int length) {
        // Most significant byte first, keeping only the low length bytes of value; write(out, 300,
        // 2) gives 0x01 0x2C.
        for (int i = length - 1; i >= 0; i--) out.write(value >> (8 * i));
    }

    /**
     * Returns one line per stored day in date order: date, km, CUMUL_1 and the ACTIVITES text.
     */
    static String days(int driver) throws Exception {
        StringBuilder s = new StringBuilder();
        try (var stm = Transport.bdd.getConnection().createStatement()) {
            var rs = stm.executeQuery("SELECT DATE_JOUR, KM, CUMUL_1, ACTIVITES FROM t_jour WHERE CLE_CONDUCTEUR = " + driver + " ORDER BY DATE_JOUR");
            while (rs.next()) s.append(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getString(4) + "\n");
        }
        return s.toString();
    }

    @Test
    void cardOfAKnownDriverStoresItsDaysOnce() throws Exception {
        File f = card("T9_1.C1B", "T9CARD9901", "DUPONT", "2032-03-01 120 4 0; 1 300; 4 600", "2032-03-02 80 4 0; 2 480; 1 500; 4 700",
                "2032-03-03 0 4 0");
        FileReadResult r = new DriverCardSaving(f).run();
        assertEquals(1, r.getStatus());
        assertEquals("3 jour(s) lu(s)", r.getResult());
        assertEquals("Carte de DUPONT Jean", r.getResume());
        String stored = days(9901);
        assertEquals(3, stored.split("\n").length);
        // CUMUL_1 of 300 is the driving from minute 300 to 600. On the second day, driving runs
        // from 500 to 700, giving 200.
        assertTrue(stored.startsWith("2032-03-01 120 300 "), stored);
        assertTrue(stored.contains("2032-03-02 80 200 "), stored);
        // The second day holds four activities, the second of type 2 ending at 500 and the last
        // ending at 1440 with the file name as source.
        var day = Transport.bdd.getJourNew(9901, "2032-03-02", null, 1, false).get(0);
        assertEquals(4, day.getActivity().size());
        assertEquals(2, day.getActivity().get(1).getCleType());
        assertEquals(500, day.getActivity().get(1).getHeureFin());
        assertEquals(1440, day.getActivity().get(3).getHeureFin());
        assertEquals("T9_1.C1B", day.getActivity().get(3).getNomSource());
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_conducteur WHERE CLE_CONDUCTEUR = 9901 AND DATE_FIN_VALIDITE_CARTE = '2036-03-31' AND DERNIER_CHANGEMENT > NOW() - INTERVAL 1 MINUTE"));

        // A second read of the same file succeeds and leaves the stored days unchanged with no
        // conflict row.
        assertEquals(1, new DriverCardSaving(f).run().getStatus());
        assertEquals(stored, days(9901));
        assertEquals(0, TestDb.count("SELECT COUNT(*) FROM t_conflit WHERE CLE_CONDUCTEUR = 9901"));
    }

    @Test
    void overlappingDayGivesAConflictWarning() throws Exception {
        // The first card stores 2032-04-01; the second repeats that day with other activities and
        // km 70, plus a new day.
        assertEquals(1, new DriverCardSaving(card("T9_2.C1B", "T9CARD9902", "MARTIN", "2032-04-01 50 4 0; 1 300; 4 600")).run().getStatus());
        FileReadResult r = new DriverCardSaving(card("T9_3.C1B", "T9CARD9902", "MARTIN", "2032-04-01 70 4 0; 2 400; 4 500", "2032-04-02 30 4 0; 1 60; 4 90")).run();
        // Status 3 comes with a message naming only the overlapping day. The new day is still
        // stored, and one open conflict row keeps km 70.
        assertEquals(3, r.getStatus());
        assertTrue(r.getInfo().getReadableString().contains("2032-04-01"));
        assertFalse(r.getInfo().getReadableString().contains("2032-04-02"));
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_conflit WHERE CLE_CONDUCTEUR = 9902 AND DATE_JOUR = '2032-04-01' AND KM_ANALYSE = 70 AND OUVERT = 1"));
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_jour WHERE CLE_CONDUCTEUR = 9902 AND DATE_JOUR = '2032-04-02'"));
    }

    @Test
    void unknownCardNamesTheHolderAndStoresNothing() throws Exception {
        // T9NOBODY matches no driver row, so the message names the holder and the number, and no
        // day is stored.
        FileReadResult r = new DriverCardSaving(card("T9_4.C1B", "T9NOBODY", "INCONNU", "2032-05-01 10 4 0; 1 300")).run();
        assertEquals(3, r.getStatus());
        assertTrue(r.getInfo().getReadableString().contains("INCONNU Jean (T9NOBODY)"));
        assertEquals(0, TestDb.count("SELECT COUNT(*) FROM t_jour WHERE DATE_JOUR = '2032-05-01'"));
    }

    @Test
    void truncatedFileIsAnError() throws Exception {
        File f = card("T9_5.C1B", "T9CARD9901", "DUPONT", "2032-06-01 10 4 0");
        // Keeps only 100 bytes, which cuts inside the identification block (5 header bytes plus
        // 143 data bytes). The read then returns status 0 and stores nothing.
        Files.write(f.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(f.toPath()), 100));
        assertEquals(0, new DriverCardSaving(f).run().getStatus());
        assertEquals(0, TestDb.count("SELECT COUNT(*) FROM t_jour WHERE DATE_JOUR = '2032-06-01'"));
    }
}
