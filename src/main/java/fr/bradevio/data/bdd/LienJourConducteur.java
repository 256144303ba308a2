/*
 * Holds one link between a driver's day and a day type, filled through setValues, and loads the
 * links of a date range. The driver table is joined so the agency filter can apply and the rows
 * can be sorted by name. Only the driver and the day have getters.
 */
package fr.bradevio.data.bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * A driver's day linked to a day type (absence, holiday...), table t_lien_jour_conducteur:
 * counted minutes, start and end (minutes of the day), origin (1 entered, 2 from the calendar).
 */
public class LienJourConducteur extends MainElement {

    private int id;
    private int cleConducteur;
    private int dayTypeId;
    /**
     * Counted minutes, read from the DUREE column.
     */
    private int minutes;
    private Date dateJour;
    private int heureDebut;
    private int heureFin;
    private int origine;
    private String commentaire;

    public LienJourConducteur() {
    }

    /**
     * Overwrites every field at once; loadList fills each new object through it.
     */
    public void setValues(int id, int cleConducteur, int dayTypeId, int minutes, Date dateJour, int heureDebut, int heureFin, int origine, String commentaire) {
        this.id = id;
        this.cleConducteur = cleConducteur;
        this.dayTypeId = dayTypeId;
        this.minutes = minutes;
        this.dateJour = dateJour;
        this.heureDebut = heureDebut;
        this.heureFin = heureFin;
        this.origine = origine;
        this.commentaire = commentaire;
    }

    /**
     * The links of an agency's drivers (0: all agencies), of one driver when driverId is not 0,
     * between two days inclusive, in the drivers' order (name, first name) then by day.
     */
    public static Vector<LienJourConducteur> loadList(int agencyId, int driverId, Date begin, Date end) {
        Vector<LienJourConducteur> toReturn = new Vector<>();
        // CLE_CONDUCTEUR in the ORDER BY keeps the rows of two drivers with the same name and
        // first name from mixing.
        try (PreparedStatement stm = getConnection().prepareStatement("SELECT l.* FROM t_lien_jour_conducteur l"
                + " JOIN " + Conducteur.table + " c ON c.CLE_CONDUCTEUR = l.CLE_CONDUCTEUR WHERE (? = 0 OR c.CLE_AGENCE = ?)"
                + " AND (? = 0 OR l.CLE_CONDUCTEUR = ?) AND l.DATE_JOUR BETWEEN ? AND ?"
                + " ORDER BY c.NOM, c.PRENOM, l.CLE_CONDUCTEUR, l.DATE_JOUR")) {
            // Agency and driver keys are each bound twice: once for the "? = 0" test that turns
            // the filter off, once for the compared column.
            stm.setInt(1, agencyId);
            stm.setInt(2, agencyId);
            stm.setInt(3, driverId);
            stm.setInt(4, driverId);
            stm.setDate(5, new java.sql.Date(begin.getTime()));
            stm.setDate(6, new java.sql.Date(end.getTime()));
            ResultSet rs = stm.executeQuery();
            while (rs.next()) {
                LienJourConducteur l = new LienJourConducteur();
                // DATE_JOUR is copied into a java.util.Date, so callers get a plain date and not
                // an SQL one.
                l.setValues(rs.getInt("CLE_LIEN"), rs.getInt("CLE_CONDUCTEUR"), rs.getInt("CLE_TYPE_JOUR"), rs.getInt("DUREE"),
                        new Date(rs.getDate("DATE_JOUR").getTime()), rs.getInt("HEURE_DEBUT"), rs.getInt("HEURE_FIN"),
                        rs.getInt("ORIGINE"), rs.getString("COMMENTAIRE"));
                toReturn.add(l);
            }
        } catch (SQLException ex) {
            TimsLogger.warn("#LienJourConducteur.loadList# " + ex);
        }
        return toReturn;
    }

    public int getCleConducteur() {
        return cleConducteur;
    }

    public Date getDateJour() {
        return dateJour;
    }
}
