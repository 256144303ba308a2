/*
 * Runs the api mode end to end: each test starts a local GreenMail SMTP server with one account,
 * writes its mail settings to a file, writes api settings pointing at it, calls Transport.main
 * with "-api" and checks the mails received. The warnings setting names which warning classes run.
 */
package transpo.system;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import fr.bradevio.data.bdd.Agence;
import java.io.FileOutputStream;
import java.util.Properties;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import transpo.system.util.messaging.MessageSystemManager;

class TransportApiTest {

    GreenMail smtp;

    @BeforeEach
    void start() throws Exception {
        TestDb.init();
        smtp = new GreenMail(ServerSetupTest.SMTP).withConfiguration(GreenMailConfiguration.aConfig().withUser("envoi", "secret"));
        smtp.start();
        Properties mail = new Properties();
        mail.setProperty("mail.smtp.host", "localhost");
        mail.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        mail.setProperty("mail.smtp.auth", "0");
        mail.setProperty("username", "envoi");
        mail.setProperty("password", "secret");
        mail.setProperty("from", "tims@localhost");
        // The mail settings go to a file, which the api settings reference through the SMTP key.
        try (FileOutputStream out = new FileOutputStream("target/smtp-api.properties")) {
            mail.store(out, null);
        }
    }

    @AfterEach
    void stop() {
        smtp.stop();
        // Resets the static state the api run may leave, so later tests in the same JVM run in
        // normal mode.
        Transport.apiMode = 0;
        MessageSystemManager.setMessageLevel(MessageSystemManager.CLIENT_LEVEL);
    }

    private void runApi(String warnings) throws Exception {
        Properties settings = new Properties();
        // The database settings are copied from the system properties set by TestDb.init, so the
        // api run opens the same test database; init must run first.
        for (String key : new String[] {"db.url", "db.user", "db.password", "savePath", "user"}) settings.setProperty(key, System.getProperty(key));
        settings.setProperty("warnings", warnings);
        settings.setProperty("mail.to", "chef@localhost");
        settings.setProperty("admin.mail", "admin@localhost");
        settings.setProperty("SMTP", "target/smtp-api.properties");
        try (FileOutputStream out = new FileOutputStream("target/api.properties")) {
            settings.store(out, null);
        }
        // Drops the cached agencies so the agency inserted by the test is seen.
        Agence.setList(null);
        Transport.main(new String[] {"target/api.properties", "-api"});
    }

    @Test
    void mailsTheJoinedWarnings() throws Exception {
        TestDb.exec("DELETE FROM t_fichier_attente", "INSERT INTO t_fichier_attente (NOM_FICHIER) VALUES ('attente.C1B')",
                "DELETE FROM t_conducteur WHERE CLE_AGENCE = 554", "INSERT INTO t_conducteur (CLE_AGENCE, NOM, PRENOM) VALUES (554, 'Wapi', 'Jean')",
                "DELETE FROM t_agence WHERE CLE_AGENCE = 554", "INSERT INTO t_agence (CLE_AGENCE, DESCRIPTION) VALUES (554, 'Wparis')");
        runApi("AECardDownload, NoSuchWarning, WaitingDisc");
        MimeMessage[] mails = smtp.getReceivedMessages();
        // The unknown warning name yields its own mail to the admin address, sent first and naming
        // the ClassNotFoundException; the known warnings are joined into a single second mail.
        assertEquals(2, mails.length);
        assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
        assertTrue(((String) mails[0].getContent()).contains("NoSuchWarning : java.lang.ClassNotFoundException"));
        assertEquals("Alertes automatiques - Transports", mails[1].getSubject());
        String body = (String) mails[1].getContent();
        // Drivers are listed under their agency line, each on its own tab-indented line ended by
        // CRLF.
        assertTrue(body.contains("Agence de Wparis\r\n\tWapi Jean\r\n") && body.contains("Transports attendent d'être traités."), body);
    }

    @Test
    void nothingToSayNoMail() throws Exception {
        TestDb.exec("DELETE FROM t_fichier_attente");
        // With nothing waiting, no warning has content and no mail goes out, not even an empty
        // one.
        runApi("WaitingDisc");
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
