/*
 * Represents agencies read from t_agence, with a shared list filled on first use that setList can
 * replace. loadList builds a fresh list ordered by description on each call, optionally narrowed
 * to one key and with listed agencies left out. Identity is by key alone, so exclusions and
 * collection lookups ignore the description.
 */
package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * An agency of the company.
 */
public class Agence extends MainElement {

    public static final String table = "t_agence";
    /**
     * Null until getList first reads it or setList sets it; a failed read leaves an empty list
     * cached.
     */
    private static Vector<Agence> list = null;
    private final int cleAgence;
    private final String description;

    public Agence(int cleAgence, String description) {
        this.cleAgence = cleAgence;
        this.description = description;
    }

    /**
     * All agencies, read once.
     */
    public static Vector<Agence> getList() {
        if (list == null) list = loadList(null, 0);
        return list;
    }

    public static void setList(Vector<Agence> list) {
        Agence.list = list;
    }

    /**
     * The agencies ordered by description; agencyId 0 reads them all, another key only that one.
     */
    public static Vector<Agence> loadList(Vector<Agence> exclude, int agencyId) {
        Vector<Agence> toReturn = new Vector<>();
        // The condition ? IN (0, CLE_AGENCE) is true for every row when agencyId is 0 and only for
        // the matching key otherwise, so one statement serves both cases.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT CLE_AGENCE, DESCRIPTION FROM " + table + " WHERE ? IN (0, CLE_AGENCE) ORDER BY DESCRIPTION")) {
            stm.setInt(1, agencyId);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) {
                Agence a = new Agence(rs.getInt("CLE_AGENCE"), rs.getString("DESCRIPTION"));
                // contains relies on equals, so an excluded agency matches by key even if its
                // description differs.
                if (exclude == null || !exclude.contains(a)) toReturn.add(a);
            }
        } catch (SQLException ex) {
            TimsLogger.warn("#Agence.loadList# " + ex);
        }
        return toReturn;
    }

    public int getCleAgence() {
        return cleAgence;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Agence && ((Agence) o).cleAgence == cleAgence;
    }

    @Override
    public int hashCode() {
        return cleAgence;
    }

    @Override
    public String toString() {
        // The display text is the description alone.
        return description;
    }
}
