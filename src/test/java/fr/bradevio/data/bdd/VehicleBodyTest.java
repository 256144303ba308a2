/*
 * Checks VehicleBody against the test database: one body is stored, found by name, code and id,
 * renamed with a tracked change and deleted, and other bodies check listing by archived state and
 * the cached list. BODY_TYPE and t_tracking are emptied once before both tests, so the tracking
 * counts start from zero.
 */
package fr.bradevio.data.bdd;

import static org.junit.jupiter.api.Assertions.*;

import fr.bradevio.exception.DBObjectNotFoundException;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;

class VehicleBodyTest {

    @BeforeAll
    static void db() throws Exception {
        TestDb.init();
        TestDb.exec("DELETE FROM BODY_TYPE", "DELETE FROM t_tracking");
    }

    @Test
    void storesFindsUpdatesAndDeletes() throws Exception {
        assertTrue(new VehicleBody(0, "Benne d'acier", "BA", false).update());
        VehicleBody body = new VehicleBody();
        assertTrue(body.loadByName("Benne d'acier"));
        VehicleBody byCode = new VehicleBody();
        assertTrue(byCode.loadByCode("BA"));
        assertTrue(new VehicleBody().loadById(body.getId()));
        assertEquals(body.getId(), byCode.getId());

        assertTrue(body.compareAndUpdate(body.getId(), "Citerne", "CI", false));
        // Quotes are doubled inside the SQL literal, so the pattern looks for the old and new name
        // and code written as 'old' => 'new' in the tracking text.
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_tracking WHERE NOM_TABLE='BODY_TYPE' AND TYPE=2"
                + " AND TEXTE LIKE '%''Benne d''acier'' => ''Citerne''%' AND TEXTE LIKE '%''BA'' => ''CI''%'"));
        VehicleBody reread = new VehicleBody();
        assertTrue(reread.loadByCode("CI"));
        assertEquals("Citerne", reread.getName());
        assertTrue(reread.compareAndUpdate(reread.getId(), "Citerne", "CI", false));
        // Calling compareAndUpdate with unchanged values is expected to add no tracking row,
        // leaving only the one from the rename.
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM t_tracking"));

        reread.delete();
        assertFalse(new VehicleBody().loadById(reread.getId()));
    }

    @Test
    void listsByArchivedStateSortedByName() throws Exception {
        new VehicleBody(0, "Zplateau", "ZP", false).insert();
        new VehicleBody(0, "Abache", "AB", false).insert();
        new VehicleBody(0, "Marchive", "MA", true).insert();
        Vector<VehicleBody> open = VehicleBody.loadList(false);
        // indexOf and contains rely on equals matching these probes, with id 0 and no code,
        // against the loaded bodies; the list is expected sorted by name.
        assertTrue(open.indexOf(new VehicleBody(0, "Abache", null, false)) < open.indexOf(new VehicleBody(0, "Zplateau", null, false)));
        assertFalse(open.contains(new VehicleBody(0, "Marchive", null, true)));
        assertEquals(1, VehicleBody.loadList(true).stream().filter(b -> b.getName().equals("Marchive")).count());
        // Clearing the cached list makes getList load it again from the table.
        VehicleBody.setList(null);
        int id = VehicleBody.getList().get(0).getId();
        assertEquals(id, VehicleBody.get(id).getId());
        // An unknown id is expected to throw DBObjectNotFoundException rather than return null.
        assertThrows(DBObjectNotFoundException.class, () -> VehicleBody.get(-5));
    }
}
