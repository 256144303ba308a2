/*
 * Sends one message through MailSender to a GreenMail SMTP server started on the local host, then
 * checks what the server received. startServer writes the properties file that the SMTP system
 * property points to and sets Transport.savePath. Being public, it lets other tests reuse the
 * server setup before sending mail.
 */
package transpo.system.mail;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import transpo.system.Transport;

public class MailSenderTest {

    static GreenMail server;

    /** Starts a GreenMail SMTP server on this machine and points the SMTP setting at it. */
    public static GreenMail startServer(int port) throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        mail.setUser("tims@localhost", "tims", "secret");
        mail.start();
        File smtp = File.createTempFile("smtp", ".properties");
        Files.writeString(smtp.toPath(), "mail.smtp.host=127.0.0.1\nmail.smtp.port=" + port
                + "\nmail.smtp.auth=1\nusername=tims\npassword=secret\nfrom=TIMS <tims@localhost>\n");
        // JVM-wide setting: later tests in the same run read this file until the property is
        // changed.
        System.setProperty("SMTP", smtp.getPath());
        new File("target/save").mkdirs();
        Transport.savePath = "target/save/";
        return mail;
    }

    @BeforeAll
    static void start() throws Exception {
        server = startServer(3125);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void deliversToEveryRecipientWithAttachmentsAndReceipt() throws Exception {
        File a = File.createTempFile("rapport", ".csv"), b = File.createTempFile("liste", ".txt");
        Files.writeString(a.toPath(), "x;y");
        Files.writeString(b.toPath(), "z");
        new MailSender().sendMessage(new ArrayList<>(List.of("to@localhost")), new ArrayList<>(List.of("cc@localhost")),
                new ArrayList<>(List.of("bcc@localhost")), "Sujet", "Bonjour", new ArrayList<>(List.of(a, b)), true);
        // GreenMail keeps one copy per recipient, so to, cc and bcc give three messages; the wait
        // lasts at most 5 seconds.
        assertTrue(server.waitForIncomingEmail(5000, 3));
        MimeMessage[] got = server.getReceivedMessages();
        assertEquals(3, got.length);
        MimeMessage m = got[0];
        assertEquals("Sujet", m.getSubject());
        // The final true argument is expected to add this read-receipt header.
        assertNotNull(m.getHeader("Disposition-Notification-To"));
        Multipart parts = (Multipart) m.getContent();
        // The body comes first, then the two attachments in the order passed, each named after its
        // file.
        assertEquals(3, parts.getCount());
        assertEquals(a.getName(), parts.getBodyPart(1).getFileName());
        assertEquals(b.getName(), parts.getBodyPart(2).getFileName());
    }
}
