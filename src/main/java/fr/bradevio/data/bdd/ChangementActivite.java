package fr.bradevio.data.bdd;

import java.util.Date;

/**
 * One activity change decoded from a tachograph activity word: activity type (1 driving, 2 work,
 * 3 availability, 4 break/rest), day, minute of the day, slot, driving status and card status.
 */
public class ChangementActivite {

    private final int typeActivite;
    /**
     * The date of the change; heure is the minute within that day.
     */
    private final Date day;
    private final int heure;
    private final String lecteur;
    private final String conduite;
    private final String carte;
    private final String source;
    private final String sourceName;

    /**
     * Every field is set only here, and there are no setters, so a change never alters after it is
     * built.
     */
    public ChangementActivite(int typeActivite, Date day, int heure, String lecteur, String conduite, String carte, String source, String sourceName) {
        this.typeActivite = typeActivite;
        this.day = day;
        this.heure = heure;
        this.lecteur = lecteur;
        this.conduite = conduite;
        this.carte = carte;
        this.source = source;
        this.sourceName = sourceName;
    }

    public int getTypeActivite() { return typeActivite; }
    public Date getDay() { return day; }
    public int getHeure() { return heure; }
    public String getLecteur() { return lecteur; }
    public String getConduite() { return conduite; }
    public String getCarte() { return carte; }
    public String getSource() { return source; }
    public String getSourceName() { return sourceName; }
}
