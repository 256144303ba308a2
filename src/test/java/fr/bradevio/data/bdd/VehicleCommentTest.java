/*
 * Checks VehicleComment storage and filtering: four comments on two test vehicles, then loadList
 * by date, range, vehicle and agency, then update, delete and a refused insert. The vehicles are
 * added with INSERT IGNORE so a rerun keeps them, while the comment table is emptied first.
 */
package fr.bradevio.data.bdd;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;

class VehicleCommentTest {

    static final Date D1 = Date.valueOf("2031-03-01"), D2 = Date.valueOf("2031-03-02"), D3 = Date.valueOf("2031-03-05");

    @BeforeAll
    static void db() throws Exception {
        TestDb.init();
        TestDb.exec("DELETE FROM DAILY_VEHICLE_COMMENT", "INSERT IGNORE INTO t_vehicule (CLE_VEHICULE, CLE_AGENCE) VALUES (901, 61), (902, 62)");
    }

    @Test
    void storesFiltersUpdatesAndDeletes() throws Exception {
        assertTrue(new VehicleComment(0, 902, D1, "pneu", false).insert());
        assertTrue(new VehicleComment(0, 901, D2, "vitre", false).insert());
        assertTrue(new VehicleComment(0, 901, D1, "phare", false).insert());
        assertTrue(new VehicleComment(0, 901, D3, "hors période", false).insert());
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_tracking WHERE NOM_TABLE='DAILY_VEHICLE_COMMENT' AND TYPE=0 AND TEXTE LIKE '%designation : vitre%'"));

        // A start date alone matches that single day: the two comments on D1.
        assertEquals(2, VehicleComment.loadList(0, 0, D1, null).size());
        Vector<VehicleComment> range = VehicleComment.loadList(0, 0, D1, D2);
        // The D3 comment lies outside D1 to D2; the expected order puts vehicle 901's comments, by
        // date, before 902's.
        assertEquals(3, range.size());
        assertEquals("phare", range.get(0).getComment());
        assertEquals("vitre", range.get(1).getComment());
        assertEquals("pneu", range.get(2).getComment());
        // A 0 agency and null dates filter nothing, so all three comments of 901 come back.
        assertEquals(3, VehicleComment.loadList(0, 901, null, null).size());
        Vector<VehicleComment> agency = VehicleComment.loadList(62, 0, null, null);
        assertEquals(1, agency.size());

        VehicleComment c = agency.get(0);
        c.setComment("pneu changé");
        assertTrue(c.updateValue());
        assertEquals("pneu changé", VehicleComment.loadList(0, 902, null, null).get(0).getComment());
        assertTrue(c.delete());
        assertTrue(VehicleComment.loadList(0, 902, null, null).isEmpty());

        // Without a date the insert is refused and nothing is stored.
        assertFalse(new VehicleComment(0, 902, null, "sans date", false).insert());
        assertTrue(VehicleComment.loadList(0, 902, null, null).isEmpty());
    }
}
