/*
 * Builds vehicle-unit download files in memory with the big-endian writer B and checks what
 * VuFileParser and UEVProperty read from them. A G2 file here is a run of blocks, each opened by a
 * two-byte id from 0x7621 to 0x7625. Every record has a type byte, a two-byte size, a two-byte
 * count and size × count data bytes. event and activityDay build the event and daily parts and are
 * reused by UEVAcquisitionTest. Further tests cover rejected files, block offsets in a G1 file,
 * decoding one activity word and detecting the generation from the first id.
 */
package transpo.system.uev;

import static org.junit.jupiter.api.Assertions.*;

import fr.bradevio.data.bdd.ChangementActivite;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import transpo.system.uev.exception.VuFileStructureException;
import transpo.system.uev.object.ActivityInfo;
import transpo.system.uev.object.VuFile;

class VuFileParserTest {

    static final long DAY = 1709510400L; // 2024-03-04 00:00 UTC

    /** Big-endian writer for building unit files. */
    static class B extends ByteArrayOutputStream {
        /**
         * Writes the low n bytes of v, most significant first. A negative value gives its two's
         * complement, as -2350 does over three bytes below.
         */
        B u(long v, int n) { for (int i = n - 1; i >= 0; i--) write((int) (v >> 8 * i)); return this; }
        /**
         * Writes exactly n characters, the text cut at n or padded with spaces; each char is
         * written as its low byte.
         */
        B s(String text, int n) { for (int i = 0; i < n; i++) write(i < text.length() ? text.charAt(i) : ' '); return this; }
        B z(int n) { return add(new byte[n]); }
        B add(byte[] b) { writeBytes(b); return this; }
        /**
         * 19 bytes: a byte 1, a byte 0x11, the 16-character number and a byte 2. An empty number
         * gives 16 spaces.
         */
        B card(String no) { return u(1, 1).u(0x11, 1).s(no, 16).u(2, 1); }
        /**
         * 5-byte header, then the data as given. Nothing checks that data holds size × count
         * bytes, which lets tests build broken records.
         */
        B rec(int type, int size, int count, B data) { return u(type, 1).u(size, 2).u(count, 2).add(data.toByteArray()); }
        /**
         * 11 bytes: a 4-byte time, a byte 3, then latitude and longitude in 3 bytes each.
         */
        B gnss(long t, int lat, int lon) { return u(t, 4).u(3, 1).u(lat, 3).u(lon, 3); }
    }

    static B event(int type, long begin, int size) {
        // The fixed part is 1 + 1 + 4 + 4 + 4 × 19 = 86 bytes, and zeros fill up to size (16 for
        // size 102), so size must be at least 86. The event lasts 60 s.
        return new B().u(type, 1).u(1, 1).u(begin, 4).u(begin + 60, 4).card("D000000001234500").card("").card("").card("").z(size - 86);
    }

    static B activityDay(long day, int odometer, B changes, int count, B more) {
        // Block 0x7622: a time one hour into the day, the 3-byte odometer, count change words of 2
        // bytes, any extra records, then a signature record.
        return new B().u(0x7622, 2).rec(6, 4, 1, new B().u(day + 3600, 4)).rec(5, 3, 1, new B().u(odometer, 3))
                .rec(1, 2, count, changes).add(more.toByteArray()).rec(8, 4, 1, new B().s("SIG1", 4));
    }

    @Test
    void parsesAG2Download() throws Exception {
        // The 0x10 record has count 0 and no data, so the parser has only its header to step over.
        B f = new B().u(0x7621, 2).rec(0x0A, 17, 1, new B().s("VF1ABCDEF12345678", 17))
                .rec(0x0B, 14, 1, new B().u(1, 1).s("AB-123-CD", 13)).rec(3, 4, 1, new B().u(DAY + 90000, 4))
                .rec(0x13, 8, 1, new B().u(DAY, 4).u(DAY + 86399, 4)).rec(2, 1, 1, new B().u(0x01, 1))
                .rec(0x14, 59, 1, new B().u(DAY - 7 * 86400, 4).card("C000000000000100").u(1, 1).s("TRANS SA", 35))
                .rec(0x10, 99, 0, new B()).rec(8, 4, 1, new B().s("SIG0", 4));
        // Rest at minute 0, driving (0x1800) at 450, and type 2 (0x1000) at 600, which read back
        // as activity ids 4, 1 and 2.
        B day1 = new B().u(0x0000, 2).u(0x1800 | 450, 2).u(0x1000 | 600, 2);
        // 131 bytes: two names of 1 + 35, a card, an expiry, insertion 440 minutes in at odometer
        // 120000, a byte, withdrawal at minute 1000 at 120250, 20 zeros and a byte.
        B iw = new B().u(1, 1).s("DUPONT", 35).u(1, 1).s("JEAN", 35).card("D000000001234500").u(DAY + 400 * 86400, 4)
                .u(DAY + 440 * 60, 4).u(120000, 3).u(0, 1).u(DAY + 1000 * 60, 4).u(120250, 3).z(20).u(0, 1);
        // The place record is 19 + 4 + 1 + 1 + 1 + 3 + 11 = 40 bytes. Its GNSS values 48515 and
        // -2350, read as degrees and tenths of minutes (48° 51.5′ and -2° 35.0′), give the 48.858
        // and -2.583 checked below.
        B more = new B().rec(0x0D, 131, 1, iw)
                .rec(0x1C, 40, 1, new B().card("D000000001234500").u(DAY + 440 * 60, 4).u(1, 1).u(0x11, 1).u(0, 1).u(120000, 3).gnss(DAY + 440 * 60, 48515, -2350))
                .rec(0x16, 56, 1, new B().u(DAY + 500 * 60, 4).card("D000000001234500").card("").gnss(DAY + 500 * 60, 48600, 2100).u(120050, 3));
        f.add(activityDay(DAY, 120000, day1, 3, more).toByteArray());
        f.add(activityDay(DAY + 86400, 120250, new B(), 0, new B()).toByteArray()); // empty activity array
        // Faults in 0x18, two events of types 0x05 and 0x07 in one record of count 2, a 9-byte
        // record, a 32-byte overspeeding record with maximum 105, and an empty 0x1E record.
        f.u(0x7623, 2).rec(0x18, 101, 1, event(0x31, DAY + 3000, 101)).rec(0x15, 102, 2, event(0x05, DAY + 4000, 102).add(event(0x07, DAY + 5000, 102).toByteArray()))
                .rec(0x1A, 9, 1, new B().u(DAY, 4).u(DAY + 6000, 4).u(1, 1))
                .rec(0x1B, 32, 1, new B().u(0x07, 1).u(1, 1).u(DAY + 6000, 4).u(DAY + 6120, 4).u(105, 1).u(95, 1).card("D000000001234500").u(0, 1))
                .rec(0x1E, 99, 0, new B());
        // Two 64-byte speed blocks, each a timestamp and 60 speeds: the first cycles 80, 81, 82
        // and the second is all zero.
        B speeds = new B().u(DAY + 27000, 4);
        for (int i = 0; i < 60; i++) speeds.u(80 + i % 3, 1);
        f.u(0x7624, 2).rec(0x12, 64, 2, speeds.add(new B().u(DAY + 27060, 4).z(60).toByteArray()));
        // Technical block: the 126-byte identification record, a 28-byte record with serial 777
        // that the parser lists as a paired sensor, then the signature.
        f.u(0x7625, 2).rec(0x19, 126, 1, new B().u(1, 1).s("ACME", 35).z(36).s("PN-1", 16).u(424242, 4).z(4).s("0102", 4).z(4).u(DAY, 4).s("e1-84", 16).u(2, 1).u(0, 1))
                .rec(0x20, 28, 1, new B().u(777, 4).z(4).s("e1-85", 16).u(DAY, 4)).rec(8, 4, 1, new B().s("SIG5", 4));

        VuFile vu = VuFileParser.parseFile(f.toByteArray(), "test.V1B");

        assertEquals("VF1ABCDEF12345678", vu.getIdentification().getVehicleIdentificationNumber());
        assertEquals("AB-123-CD", vu.getIdentification().getVehicleRegistrationNumber().getNumber());
        // Times are written in seconds and come back as Date milliseconds, hence the × 1000.
        assertEquals(DAY * 1000, vu.getIdentification().getVuDownloadablePeriod().getMinTime().getTime());
        assertEquals((DAY + 86399) * 1000, vu.getIdentification().getVuDownloadablePeriod().getMaxTime().getTime());
        assertEquals((DAY - 7 * 86400) * 1000, vu.getIdentification().getVuDownloadActivityData().getTime().getTime());

        assertEquals(2, vu.getActivities().size());
        ActivityInfo d1 = vu.getActivities().get(0), d2 = vu.getActivities().get(1);
        // The day block held DAY + 3600, yet the day comes back as midnight DAY.
        assertEquals(new Date(DAY * 1000), d1.getDay());
        assertEquals(120000, d1.getOdometerValueMidnight());
        assertEquals(3, d1.getActivities().size());
        assertArrayEquals(new int[] {0, 450, 600}, d1.getActivities().stream().mapToInt(a -> a.getMinut()).toArray());
        assertArrayEquals(new int[] {4, 1, 2}, d1.getActivities().stream().mapToInt(a -> a.getTimsActivityId()).toArray());
        assertEquals("D000000001234500", d1.getVuCardRecords().get(0).getCard().getCardNumber().getCardNumber());
        assertEquals((DAY + 1000 * 60) * 1000, d1.getVuCardRecords().get(0).getWithdraw().getTime());
        assertEquals(48.858, d1.getPlaces().get(0).getPlace().getGnss().getLatitude(), 0.001);
        assertEquals(-2.583, d1.getPlaces().get(0).getPlace().getGnss().getLongitude(), 0.001);
        assertEquals(1, d1.getGnss().size());
        // a day whose activity array is empty still gives its day
        assertEquals(new Date((DAY + 86400) * 1000), d2.getDay());
        assertEquals(120250, d2.getOdometerValueMidnight());
        // With count 0 the activity list is null rather than empty.
        assertNull(d2.getActivities());

        assertEquals(0x31, vu.getEvent().getVuFaults().get(0).getType());
        assertEquals(2, vu.getEvent().getVuEvents().size());
        assertEquals(0x07, vu.getEvent().getVuEvents().get(1).getType());
        assertEquals((DAY + 5000) * 1000, vu.getEvent().getVuEvents().get(1).getBegin().getTime());
        assertEquals(1, vu.getEvent().getVuOverSpeeding().size());
        assertEquals(105, vu.getEvent().getVuOverSpeeding().get(0).getMaxSpeed());
        assertEquals((DAY + 6000) * 1000, vu.getEvent().getVuOverSpeeding().get(0).getBegin().getTime());

        assertEquals(2, vu.getSpeed().getVuDetailedBlockSpeed().size());
        assertEquals((DAY + 27000) * 1000, vu.getSpeed().getVuDetailedBlockSpeed().get(0).getBegin().getTime());
        assertEquals(81, vu.getSpeed().getVuDetailedBlockSpeed().get(0).getSpeeds()[1]);
        assertEquals("ACME", vu.getTechnical().getVuIdentification().getManufacturerName());
        assertEquals(777, vu.getTechnical().getVuSensorPairedList().get(0).getSerialNumber());
    }

    @Test
    void rejectsForeignIdsAndBrokenRecords() {
        byte[] overview = new B().u(0x7621, 2).rec(0x0A, 17, 1, new B().s("VF1ABCDEF12345678", 17)).toByteArray();
        // An overview followed by bytes that open no known block gives null without an exception.
        assertDoesNotThrow(() -> assertNull(VuFileParser.parseFile(new B().add(overview).s("PK", 2).z(8).toByteArray(), "x")));
        // Count 3 calls for 51 bytes, but only 17 follow.
        assertThrows(VuFileStructureException.class, () -> VuFileParser.parseFile(
                new B().u(0x7621, 2).rec(0x0A, 17, 3, new B().s("VF1ABCDEF12345678", 17)).toByteArray(), "x"));
        // A 0x7622 block whose first record has type 0x0C must raise the structure exception.
        assertThrows(VuFileStructureException.class, () -> VuFileParser.parseFile(
                new B().u(0x7622, 2).rec(0x0C, 2, 1, new B().u(0, 2)).toByteArray(), "x"));
    }

    @Test
    void getOffsetFindsEachG1File() {
        // Each G1 block is written as its id plus zero filler of the lengths the parser steps
        // over, and each block's start offset is saved before the block is written.
        B g1 = new B().u(0x7601, 2).z(491 + 2 + 128);
        int activity = g1.size();
        g1.u(0x7602, 2).z(9 - 2).u(0, 2).u(2, 2).u(0x1800 | 450, 2).u(0, 2).u(0, 1).u(0, 2).z(128);
        int events = g1.size();
        g1.u(0x7603, 2).z(1 + 10 + 1 + 1 + 128);
        int speed = g1.size();
        g1.u(0x7604, 2).u(1, 2).z(64 + 128);
        int technical = g1.size();
        g1.u(0x7605, 2).z(136 + 1 + 128);
        byte[] file = g1.toByteArray();

        assertEquals(0, VuFileParser.getOffset(file, 0x7601));
        assertEquals(activity, VuFileParser.getOffset(file, 0x7602));
        assertEquals(events, VuFileParser.getOffset(file, 0x7603));
        assertEquals(speed, VuFileParser.getOffset(file, 0x7604));
        assertEquals(technical, VuFileParser.getOffset(file, 0x7605));
        // -1 when the id never appears.
        assertEquals(-1, VuFileParser.getOffset(file, 0x7621));
        // -2 when an unknown id, here 0x1234, follows the first block before the one sought.
        assertEquals(-2, VuFileParser.getOffset(new B().add(Arrays.copyOf(file, activity)).u(0x1234, 2).z(4).toByteArray(), 0x7605));
    }

    @Test
    void getDetailActiviteDecodesAWord() {
        // co-driver slot, crew, card inserted, driving, 07:30
        Date day = new Date(DAY * 1000);
        // 0xD9C2 is 1101 1001 1100 0010: bit 15 picks the slot, bit 14 the crew state, bit 13 the
        // card, and bits 12-11 = 11 mean driving. The low 11 bits, 0x1C2, give minute 450.
        ChangementActivite c = VuFileParser.getDetailActivite(new byte[] {(byte) 0xD9, (byte) 0xC2}, day, "UEV", "f.V1B");
        assertEquals(VuFileParser.LECTEUR_CONVOYEUR, c.getLecteur());
        assertEquals(VuFileParser.ETAT_EQUIPAGE, c.getConduite());
        assertEquals(VuFileParser.ETAT_INSERE, c.getCarte());
        assertEquals(1, c.getTypeActivite());
        assertEquals(450, c.getHeure());
        assertEquals(day, c.getDay());
    }

    @Test
    void vuGenerationFromTheFirstId(@TempDir Path dir) throws Exception {
        // The generation comes from the first two bytes: 0x7601 gives 1, 0x7621 gives 2, and
        // anything else gives 0.
        Files.write(dir.resolve("g1.V1B"), new byte[] {0x76, 0x01, 0});
        Files.write(dir.resolve("g2.V1B"), new byte[] {0x76, 0x21, 0});
        Files.write(dir.resolve("x.V1B"), "PK".getBytes());
        assertEquals(1, UEVProperty.getVuGeneration(dir.resolve("g1.V1B").toString()));
        assertEquals(2, UEVProperty.getVuGeneration(dir.resolve("g2.V1B").toString()));
        assertEquals(0, UEVProperty.getVuGeneration(dir.resolve("x.V1B").toString()));
    }
}
