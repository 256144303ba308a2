package fr.bradevio.data.bdd;

import java.sql.SQLException;

import transpo.system.TimsLogger;

/**
 * One activity of a driver's day: type (1 driving, 2 work, 3 availability, 4 rest...), start and
 * end as minutes of the day, reader slot, driving and card states, and its source.
 */
public class ActiviteConducteur extends MainElement {

    /** Columns of the conflict tables, in the order of the conflict files. */
    public static final String CONFLICT_COLUMNS = "CLE_CONDUCTEUR, CLE_TYPE, HEURE_DEBUT, HEURE_FIN, DUREE, ETAT_CARTE, TYPE_SOURCE, NOM_SOURCE, DATE_JOUR, ETAT_CONDUITE, LECTEUR";
    private final int cleType;
    private final int heureDebut;
    private int heureFin;
    private final String lecteur;
    private final String etatConduite;
    private final String etatCarte;
    private final String typeSource;
    private final String nomSource;
    /**
     * Package-private so that decode and Jour can set it.
     */
    boolean manualInput = false;
    private int modification = 0;
    // The driver and day of a stored day's activity (set by Jour), written by insert(table).
    int cleConducteur = 0;
    String dateJour = null;

    public ActiviteConducteur(int cleType, int heureDebut, int heureFin, String lecteur, String etatConduite, String etatCarte, String typeSource, String nomSource) {
        this.cleType = cleType;
        this.heureDebut = heureDebut;
        this.heureFin = heureFin;
        this.lecteur = lecteur;
        this.etatConduite = etatConduite;
        this.etatCarte = etatCarte;
        this.typeSource = typeSource;
        this.nomSource = nomSource;
    }

    /**
     * The activity encoded by encode() (the source name last, so it may hold commas).
     */
    static ActiviteConducteur decode(String code) {
        // A limit of 10 keeps any commas in the source name, the last field, inside f[9].
        String[] f = code.split(",", 10);
        // Field order: type, start, end, reader, driving state, card state, source type, manual
        // flag, modification, source name. An empty text decodes to null, so null and "" read back
        // alike.
        ActiviteConducteur a = new ActiviteConducteur(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), text(f[3]), text(f[4]), text(f[5]), text(f[6]), text(f[9]));
        a.manualInput = f[7].equals("1");
        a.modification = Integer.parseInt(f[8]);
        return a;
    }

    private static String text(String s) {
        return s.isEmpty() ? null : s;
    }

    /**
     * The activity as one comma-separated item of t_jour.ACTIVITES; separators in texts become
     * blanks.
     */
    String encode() {
        // Type 1 from 480 to 600, with no texts and no flags, gives "1,480,600,,,,,0,0,".
        return cleType + "," + heureDebut + "," + heureFin + "," + code(lecteur) + "," + code(etatConduite) + "," + code(etatCarte) + "," + code(typeSource) + "," + (manualInput ? 1 : 0) + "," + modification + "," + code(nomSource);
    }

    private static String code(String s) {
        // Commas, pipes, tabs, line breaks and backslashes become blanks, so decode splits the
        // fields as they were written.
        return s == null ? "" : s.replaceAll("[,|\t\n\r\\\\]", " ");
    }

    public int getCleType() {
        return cleType;
    }

    public int getHeureDebut() {
        return heureDebut;
    }

    public int getHeureFin() {
        return heureFin;
    }

    public void setHeureFin(int heureFin) {
        this.heureFin = heureFin;
    }

    public int getDuree() {
        // In minutes: 480 to 600 gives 120.
        return heureFin - heureDebut;
    }

    public String getLecteur() {
        return lecteur;
    }

    public String getEtatConduite() {
        return etatConduite;
    }

    public String getEtatCarte() {
        return etatCarte;
    }

    public String getTypeSource() {
        return typeSource;
    }

    public String getNomSource() {
        return nomSource;
    }

    public boolean isManualInput() {
        return manualInput;
    }

    public void setModification(int modification) {
        this.modification = modification;
    }

    /**
     * Debug line of the activity.
     */
    public void affiche() {
        TimsLogger.debug("activite " + cleType + " " + heureDebut + "-" + heureFin + " (" + getDuree() + " min) " + lecteur + " " + etatConduite + " " + etatCarte + " " + typeSource + " " + nomSource + (manualInput ? " manuelle" : ""));
    }

    /**
     * Inserts the activity into a conflict table (t_activite_conflit_base or _analyse).
     */
    public void insert(String table) {
        try {
            // 12 placeholders: the 11 conflict columns, then MODIFICATION. The values below follow
            // the same order.
            statement = getConnection().prepareStatement("INSERT INTO " + table + " (" + CONFLICT_COLUMNS + ", MODIFICATION) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
            Object[] values = {cleConducteur, cleType, heureDebut, heureFin, getDuree(), etatCarte, typeSource, nomSource, dateJour, etatConduite, lecteur, modification};
            for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
            statement.executeUpdate();
        } catch (SQLException ex) {
            TimsLogger.warn("#ActiviteConducteur.insert# " + table + " : " + ex);
        }
    }
}
