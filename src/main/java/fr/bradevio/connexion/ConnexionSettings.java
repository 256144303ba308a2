/*
 * Gives one shared instance whose user key is read at each call from the system property user, 0
 * when that property is unset.
 */
package fr.bradevio.connexion;

/**
 * Settings of the logged-in user.
 */
public class ConnexionSettings {

    private static ConnexionSettings instance;

    public static ConnexionSettings getInstance() {
        if (instance == null) instance = new ConnexionSettings();
        return instance;
    }

    public int getUserCle() {
        return Integer.parseInt(System.getProperty("user", "0"));
    }
}
