package fr.bradevio.data.bdd;

/**
 * A company, with the database that holds its data.
 */
public class Societe {

    private final String nomSociete;
    private final String mail;
    private final String base;

    public Societe(String nomSociete, String mail, String base) {
        this.nomSociete = nomSociete;
        this.mail = mail;
        this.base = base;
    }

    public String getNomSociete() {
        return nomSociete;
    }

    public String getMail() {
        return mail;
    }

    public String getBase() {
        return base;
    }
}
