package transpo.system.uev;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import transpo.system.uev.VuFileParserTest.B;
import transpo.system.uev.comm.UEVAcquisition;
import transpo.system.uev.object.VuFile;

/** Downloads through the serial-line stand-in, which serves the file named by rs232.file. */
class UEVAcquisitionTest {

    /**
     * Same day as VuFileParserTest, so both builders agree on the dates.
     */
    static final long DAY = VuFileParserTest.DAY;
    /**
     * Path, relative to the working directory, that the tests read the downloaded file from.
     */
    static final Path OUT = Path.of("temp.V1B");

    @TempDir
    Path dir;

    /** A G2 download of three days (last download on the second), with a speed file in numbered parts. */
    static B unit(boolean overview) {
        B f = new B();
        // Overview block: VIN, registration, a downloadable period of three days ending one second
        // before the fourth midnight, the last download 5000 s into the second day, and a
        // signature.
        if (overview)
            f.u(0x7621, 2).rec(0x0A, 17, 1, new B().s("VF1UEV00000000013", 17)).rec(0x0B, 14, 1, new B().u(1, 1).s("UE-013-VU", 13))
                    .rec(0x13, 8, 1, new B().u(DAY, 4).u(DAY + 3 * 86400 - 1, 4))
                    .rec(0x14, 59, 1, new B().u(DAY + 86400 + 5000, 4).card("C000000000000100").u(1, 1).s("TRANS SA", 35))
                    .rec(8, 4, 1, new B().s("SIG0", 4));
        for (int d = 0; d < 3; d++)
            f.add(VuFileParserTest.activityDay(DAY + d * 86400, 130000 + d, new B().u(0x1800 | 450 + d, 2), 1, new B()).toByteArray());
        f.u(0x7623, 2).rec(0x15, 102, 1, VuFileParserTest.event(0x05, DAY + 4000, 102));
        B speeds = new B();
        // Five 64-byte records: a timestamp a minute apart, 59 zero speeds and a last speed of 90
        // + i, so the fifth ends with 94.
        for (int i = 0; i < 5; i++) speeds.u(DAY + 27000 + 60 * i, 4).z(59).u(90 + i, 1);
        f.u(0x7624, 2).rec(0x12, 64, 5, speeds);
        return f.u(0x7625, 2).rec(0x19, 126, 1, new B().u(1, 1).s("ACME", 35).z(36).s("PN-1", 16).u(424242, 4).z(4).s("0102", 4).z(4).u(DAY, 4).s("e1-84", 16).u(2, 1).u(0, 1));
    }

    int download(B served, Boolean fromLast, JProgressBar bar) throws Exception {
        Path file = dir.resolve("unit.V1B");
        Files.write(file, served.toByteArray());
        System.setProperty("rs232.file", file.toString());
        UEVAcquisition acquisition = new UEVAcquisition();
        if (fromLast != null) acquisition.setFromLast(fromLast);
        // The progress view is passed as a supplier of the bar.
        if (bar != null) acquisition.setProgressView(() -> bar);
        return acquisition.process();
    }

    @AfterEach
    void clean() throws Exception {
        Files.deleteIfExists(OUT);
    }

    @Test
    void downloadsAG2UnitFromTheLastDownloadOrWhole() throws Exception {
        JProgressBar bar = new JProgressBar();
        // With fromLast left unset, the result holds only the second and third days (odometers
        // 130001 and 130002), with the first change at minute 451.
        assertEquals(VuFileParser.READ_SUCCESS, download(unit(true), null, bar));
        VuFile vu = VuFileParser.parseFile(Files.readAllBytes(OUT), "temp.V1B");
        assertEquals("VF1UEV00000000013", vu.getIdentification().getVehicleIdentificationNumber());
        assertEquals("UE-013-VU", vu.getIdentification().getVehicleRegistrationNumber().getNumber());
        assertEquals((DAY + 86400 + 5000) * 1000, vu.getIdentification().getVuDownloadActivityData().getTime().getTime());
        assertArrayEquals(new int[] {130001, 130002}, vu.getActivities().stream().mapToInt(a -> a.getOdometerValueMidnight()).toArray());
        assertEquals(451, vu.getActivities().get(0).getActivities().get(0).getMinut());
        assertEquals((DAY + 4000) * 1000, vu.getEvent().getVuEvents().get(0).getBegin().getTime());
        assertEquals(5, vu.getSpeed().getVuDetailedBlockSpeed().size());
        assertEquals(94, vu.getSpeed().getVuDetailedBlockSpeed().get(4).getSpeeds()[59]);
        assertEquals("ACME", vu.getTechnical().getVuIdentification().getManufacturerName());
        // Runs an empty task on the event thread so earlier queued updates finish before the bar
        // is read.
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(5, bar.getMaximum());
        assertEquals(5, bar.getValue());

        // the whole period: the unit's download again, byte for byte
        assertEquals(VuFileParser.READ_SUCCESS, download(unit(true), false, null));
        // With fromLast false, the written file equals the served bytes and parses to all three
        // days.
        assertArrayEquals(unit(true).toByteArray(), Files.readAllBytes(OUT));
        assertEquals(3, VuFileParser.parseFile(Files.readAllBytes(OUT), "temp.V1B").getActivities().size());
    }

    @Test
    void aUnitWithoutOverviewGivesNoDataAndNoFile() throws Exception {
        // A stale temp.V1B is written first, so the test shows it is removed.
        Files.write(OUT, new byte[] {0x76, 0x21});
        assertEquals(VuFileParser.NO_DATA, download(unit(false), false, null));
        assertFalse(Files.exists(OUT));
        assertFalse(Files.exists(Path.of("temp.V1B.part")));
    }

    @Test
    void menuItemDownloadsAndStoresTheVehicleDays() throws Exception {
        transpo.system.TestDb.init();
        transpo.system.TestDb.exec("DELETE FROM t_jour_uev WHERE CLE_VEHICULE = 1313",
                "REPLACE INTO t_vehicule (CLE_VEHICULE, IMMATRICULATION, VIN) VALUES (1313, 'UE-013-VU', 'VF1UEV00000000013')");
        Path file = dir.resolve("menu.V1B");
        Files.write(file, unit(true).toByteArray());
        System.setProperty("rs232.file", file.toString());
        transpo.system.ui.MainFrameTransport frame = transpo.system.ui.MainFrameTransport.getInstance();
        SwingUtilities.invokeAndWait(() -> frame.getJMenuBar().getMenu(0).getItem(1).doClick());
        // The click returns before storing ends, so this polls every 100 ms, for at most 10
        // seconds, until two rows exist for vehicle 1313.
        for (int i = 0; i < 100 && transpo.system.TestDb.count("SELECT COUNT(*) FROM t_jour_uev WHERE CLE_VEHICULE = 1313") < 2; i++) Thread.sleep(100);
        assertEquals(2, transpo.system.TestDb.count("SELECT COUNT(*) FROM t_jour_uev WHERE CLE_VEHICULE = 1313"));
    }
}
