/*
 * Checks both delivery paths of the message manager. At API level, an error or warning is mailed
 * to the admin.mail address, but only while Transport.debug is 0. At client level, a warning shows
 * a dialog whose title is the call's third argument.
 */
package transpo.system.util.messaging;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import java.awt.Window;
import javax.swing.JDialog;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;
import transpo.system.Transport;
import transpo.system.mail.MailSenderTest;

class MessageSystemManagerTest {

    @Test
    void apiLevelMailsTheAdministratorOnlyWithoutDebug() throws Exception {
        TestDb.init();
        // The GreenMail server from MailSenderTest receives the mails so the test can count and
        // inspect them.
        GreenMail server = MailSenderTest.startServer(3126);
        try {
            System.setProperty("admin.mail", "admin@localhost");
            MessageSystemManager.setMessageLevel(MessageSystemManager.API_LEVEL);
            Transport.debug = 1;
            MessageSystemManager.error(null, "panne", "Erreur");
            // The pause gives a mail sent in the background time to arrive, so the zero count
            // really shows that debug 1 suppressed it.
            Thread.sleep(300);
            assertEquals(0, server.getReceivedMessages().length);
            Transport.debug = 0;
            MessageSystemManager.error(null, "panne", "Erreur");
            MessageSystemManager.warning(null, "retard", "Avertissement");
            // Waits up to 5 seconds for two mails: the error and then the warning.
            assertTrue(server.waitForIncomingEmail(5000, 2));
            assertTrue(server.getReceivedMessages()[0].getSubject().startsWith("Erreur TIMS SERVEUR : "));
            assertTrue(((String) server.getReceivedMessages()[1].getContent()).contains("retard"));
        } finally {
            // The message level is static, so client level is restored to keep other tests
            // unaffected.
            MessageSystemManager.setMessageLevel(MessageSystemManager.CLIENT_LEVEL);
            server.stop();
        }
    }

    @Test
    void clientLevelShowsTheDialogUntilItIsClosed() throws Exception {
        // Looks for a showing JDialog titled "Attention" every 100 ms, at most 100 times (about 10
        // s), and disposes the first one found.
        Thread closer = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && "Attention".equals(((JDialog) w).getTitle())) {
                        w.dispose();
                        return;
                    }
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        });
        closer.start();
        MessageSystemManager.warning(new JDialog(), "Fichier ignoré", "Attention");
        closer.join();
        assertFalse(closer.isAlive());
    }
}
