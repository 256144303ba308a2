package fr.bradevio.data.bdd;

/**
 * A company (its database is named in t_societe.BASE).
 */
public class Societe {

    private final String nomSociete;
    private final String mail;

    /**
     * Both values are kept as given; nulls are not checked.
     */
    public Societe(String nomSociete, String mail) {
        this.nomSociete = nomSociete;
        this.mail = mail;
    }

    public String getNomSociete() {
        return nomSociete;
    }

    public String getMail() {
        return mail;
    }
}
