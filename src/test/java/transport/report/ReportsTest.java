/*
 * Checks the TIPP report and one cell-colouring condition. The first test seeds odometer days
 * (t_jour_uev) and fuel fills (t_consommation) for two vehicles of agency 6611. It then builds the
 * report class named by the "tipp" Report row by reflection, writes a CSV into Transport.savePath
 * and checks one row per vehicle and quarter. The second test checks ColoredCellByFieldCondition
 * against a field map.
 */
package transport.report;

import static org.junit.jupiter.api.Assertions.*;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Report;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;
import transpo.system.Transport;
import transport.report.generator.style.ColoredCellByFieldCondition;

class ReportsTest {

    @Test
    void tippOneRowPerVehicleAndQuarterOfThePeriod() throws Exception {
        TestDb.init();
        // In the CSV, vehicle 6611 (with an end-of-lease date) is expected as L and 6612 (NULL
        // date) as P. Fills are on 2023-02-01 (100 L), 2023-05-01 (60 L) and 2023-07-01 (999 L).
        TestDb.exec("DELETE FROM t_jour_uev WHERE CLE_VEHICULE IN (6611, 6612)", "DELETE FROM t_consommation WHERE CLE_VEHICULE = 6611",
                "INSERT IGNORE INTO t_agence VALUES (6611, 'Agence T6')",
                "INSERT IGNORE INTO t_vehicule (CLE_VEHICULE, CLE_AGENCE, IMMATRICULATION, DATE_FIN_LOCATION) VALUES (6611, 6611, 'T6-TIPP', '2024-12-31'), (6612, 6611, 'T6-LEASE', NULL)",
                "INSERT INTO t_jour_uev (CLE_VEHICULE, JOUR, KM, KM_JOUR) VALUES (6612, '2023-02-01', 10000, 0), (6612, '2023-03-01', 12000, 2000)",
                "INSERT INTO t_consommation (CLE_VEHICULE, DATE_PLEIN, LITRES) VALUES (6611, '2023-02-01', 100), (6611, '2023-05-01', 60), (6611, '2023-07-01', 999)");
        // Each entry is day, odometer km and km of the day. It includes one day before the period
        // and one after it.
        Object[][] days = {{"2022-12-31", 1000, 50}, {"2023-01-10", 1200, 200}, {"2023-03-20", 1500, 100}, {"2023-04-05", 1600, 0},
                {"2023-06-30", 2000, 150}, {"2023-07-01", 2100, 100}};
        for (Object[] d : days) assertTrue(new fr.bradevio.data.bdd.JourUEV(6611, Date.valueOf((String) d[0]), (Integer) d[1], (Integer) d[2]).store());
        // Storing the same day a second time must still succeed.
        assertTrue(new fr.bradevio.data.bdd.JourUEV(6611, Date.valueOf("2023-01-10"), 1200, 200).store());

        Report tipp = new Report();
        tipp.loadByTranslationId("tipp");
        MasterReport mr = (MasterReport) Class.forName(tipp.getClassToLoad()).getDeclaredConstructor().newInstance();
        // Copied into a HashMap because Map.of is immutable and putAll changes BEGIN and END
        // later.
        HashMap<String, Object> params = new HashMap<>(Map.of("BEGIN", Date.valueOf("2023-01-01"), "END", Date.valueOf("2023-06-30"), "OUT", "csv", "DESTINATION", Transport.savePath));
        // no vehicle chosen: all of the agency, each opening at its own reading
        mr.setValues(null, tipp, Agence.loadList(null, 6611), null, null, params);
        mr.process();

        String csv = Files.readString(new File(Transport.savePath + mr.reportName() + ".csv").toPath());
        // For Q1, 1500 - 1000 = 500 km with the 100 L fill. For Q2, 2000 - 1500 = 500 km with 60
        // L; the 999 L fill of July is outside the quarter.
        assertTrue(csv.contains("du 01/01/2023 au 31/03/2023,T6-TIPP,Agence T6,L,1000,1500,500,100"), csv);
        assertTrue(csv.contains("du 01/04/2023 au 30/06/2023,T6-TIPP,Agence T6,L,1500,2000,500,60"), csv);
        // 6612 runs from 10000 to 12000, so 2000 km, and has no fills, so 0 L.
        assertTrue(csv.contains("du 01/01/2023 au 31/03/2023,T6-LEASE,Agence T6,P,10000,12000,2000,0"), csv);
        // Neither the 2022-12-31 nor the 2023-07-01 reading produces a row of its own.
        assertFalse(csv.contains("2022") || csv.contains("30/09/2023"), csv);

        // a range inside the quarters counts no distance of the days around it
        mr = (MasterReport) Class.forName(tipp.getClassToLoad()).getDeclaredConstructor().newInstance();
        params.putAll(Map.of("BEGIN", Date.valueOf("2023-01-11"), "END", Date.valueOf("2023-06-29")));
        mr.setValues(null, tipp, Agence.loadList(null, 6611), null, null, params);
        mr.process();
        csv = Files.readString(new File(Transport.savePath + mr.reportName() + ".csv").toPath());
        // The narrower range yields 1500 - 1400 = 100 km in Q1 and 1600 - 1500 = 100 km in Q2,
        // while litres stay 100 and 60.
        assertTrue(csv.contains("du 01/01/2023 au 31/03/2023,T6-TIPP,Agence T6,L,1400,1500,100,100"), csv);
        assertTrue(csv.contains("du 01/04/2023 au 30/06/2023,T6-TIPP,Agence T6,L,1500,1600,100,60"), csv);
    }

    @Test
    void colouredCellWhenStateEqualsThreshold() {
        // A mutable map holding one field, Carte_ID = 10.
        Map<String, Object> fields = new HashMap<>(Map.of("Carte_ID", 10));
        assertEquals(Boolean.TRUE, new ColoredCellByFieldCondition("Carte_ID", 10).evaluate(fields, null, null));
        assertEquals(Boolean.FALSE, new ColoredCellByFieldCondition("Carte_ID", 60).evaluate(fields, null, null));
        // Visite_ID is absent from the map, and with threshold -1 the condition still evaluates to
        // TRUE.
        assertEquals(Boolean.TRUE, new ColoredCellByFieldCondition("Visite_ID", -1).evaluate(fields, null, null));
    }
}
