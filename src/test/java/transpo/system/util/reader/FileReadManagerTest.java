/*
 * Runs the singleton file-read manager end to end. A registered listener pushes each
 * FileReadResult into a blocking queue, and read() adds one file and takes the next result. The
 * test feeds a driver card, the same bytes under a .DDD name, and a text file. For each it checks
 * the status, the t_jour rows, the bottom-right notification and what arrives at a local
 * UploadServer reached through the URL property. Transport settings and the message level are
 * static, so they are reset in finally.
 */
package transpo.system.util.reader;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import fr.bradevio.component.JNotificationFrame;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;
import transpo.system.Transport;
import transpo.system.jsmartcard.DriverCardSavingTest;
import transpo.system.util.UploadServer;
import transpo.system.util.messaging.MessageSystemManager;

class FileReadManagerTest {

    /**
     * The listener fills this queue from the manager's side and the test thread takes from it, so
     * it must be a thread-safe queue.
     */
    final LinkedBlockingQueue<FileReadResult> results = new LinkedBlockingQueue<>();

    /**
     * Results are taken in order, so each call relies on exactly one result per added file; a null
     * after 20 s fails the test.
     */
    FileReadResult read(File f) throws Exception {
        FileReadManager.getInstance().addFile(f, null);
        FileReadResult r = results.poll(20, TimeUnit.SECONDS);
        assertNotNull(r);
        return r;
    }

    @Test
    void queuedFilesAreReadNotifiedAndSentToTheServer() throws Exception {
        TestDb.init();
        Transport.apiMode = 1;
        Transport.debug = 1;
        // With API level and debug 1, as MessageSystemManagerTest shows, messages produce no mail
        // during the run.
        MessageSystemManager.setMessageLevel(MessageSystemManager.API_LEVEL);
        // Starts driver 9911 with no days and links card number T9CARD9911 to it, so the counts
        // below start from zero.
        TestDb.exec("DELETE FROM t_jour WHERE CLE_CONDUCTEUR = 9911",
                "REPLACE INTO t_conducteur (CLE_CONDUCTEUR, NOM, NUMERO_CARTE) VALUES (9911, 'Queue', 'T9CARD9911')");
        File folder = Files.createTempDirectory("srv").toFile();
        HttpServer server = UploadServer.start(18093, folder);
        System.setProperty("URL", "http://127.0.0.1:18093/");
        // The listener is registered before any file is added so no result is lost; reading() is
        // left empty.
        FileReadManager.getInstance().addListener(FileReadListener.class, new FileReadListener() {
            public void readed(FileReadResult result) {
                results.add(result);
            }

            public void reading(FileReadManager.CompanyFile file) {
            }
        });
        try {
            // The card holds three days, which is why exactly three t_jour rows with KM > 0 are
            // expected.
            File card = DriverCardSavingTest.card("queue.C1B", "T9CARD9911", "QUEUE", "2033-01-01 10 4 0; 1 300; 4 600",
                    "2033-01-02 20 4 0; 2 400; 4 500", "2033-01-03 30 4 0; 1 100; 4 200");
            byte[] content = Files.readAllBytes(card.toPath());
            assertEquals(1, read(card).getStatus());
            assertEquals(3, TestDb.count("SELECT COUNT(*) FROM t_jour WHERE CLE_CONDUCTEUR = 9911 AND KM > 0"));
            for (int i = 0; i < 50 && !JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT).isShowing(); i++) Thread.sleep(100);
            assertTrue(JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT).isShowing());
            File sent = new File(folder, "queue.C1B");
            // The upload runs in the background: the loop waits up to 5 s for the file, then 200
            // ms more so it is fully written before the bytes are compared.
            for (int i = 0; i < 50 && !sent.exists(); i++) Thread.sleep(100);
            Thread.sleep(200);
            assertArrayEquals(content, Files.readAllBytes(sent.toPath()));

            File ddd = new File(Transport.savePath, "copie.DDD");
            Files.write(ddd.toPath(), content);
            FileReadResult copy = read(ddd);
            // The .DDD copy is reported under the name copie.C1B. Its identical days leave the
            // driver at three rows, not six.
            assertEquals("copie.C1B", copy.getFile());
            assertEquals(1, copy.getStatus());
            assertEquals(3, TestDb.count("SELECT COUNT(*) FROM t_jour WHERE CLE_CONDUCTEUR = 9911"));

            File other = new File(Transport.savePath, "notes.TXT");
            Files.writeString(other.toPath(), "bonjour");
            FileReadResult unknown = read(other);
            assertEquals(0, unknown.getStatus());
            assertEquals("Type de fichier inconnu", unknown.getInfo().getReadableString());
            // The pause lets any upload happen before checking that an unreadable file (status 0)
            // was not sent.
            Thread.sleep(300);
            assertFalse(new File(folder, "notes.TXT").exists());
        } finally {
            System.clearProperty("URL");
            server.stop(0);
            MessageSystemManager.setMessageLevel(MessageSystemManager.CLIENT_LEVEL);
            Transport.debug = 0;
        }
    }
}
