/*
 * Starts a local UploadServer on a fixed port with a temporary folder and sends files to it with
 * CopyFileServeur.run. The first test checks success, the received bytes and that the source is
 * deleted unless the system property file.deleteAfterTransfer is set to "0". The second sends no
 * file and expects a failed but finished copy together with an error dialog whose title contains
 * 311. Properties and servers are released in finally blocks so later tests start clean.
 */
package transpo.system.util;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import javax.swing.JDialog;
import org.junit.jupiter.api.Test;
import transpo.system.TestDb;

class CopyFileServeurTest {

    static File file(String name) throws Exception {
        File f = new File("target/save/" + name);
        // The file goes into target/save, and its six bytes are only compared byte for byte, never
        // interpreted.
        Files.write(f.toPath(), new byte[] {0x76, 0x21, 0, (byte) 0xFF, 0x0D, 0x0A});
        return f;
    }

    @Test
    void storedFileIsDeletedOrKeptAsSet() throws Exception {
        TestDb.init();
        File folder = Files.createTempDirectory("srv").toFile();
        HttpServer server = UploadServer.start(18091, folder);
        try {
            System.setProperty("URL", "http://127.0.0.1:18091/");
            // The space and the accented letter in the name check that the name reaches the server
            // unchanged.
            File sent = file("unité 1.V1B");
            byte[] content = Files.readAllBytes(sent.toPath());
            CopyFileServeur copy = new CopyFileServeur(sent, null, new URL(System.getProperty("URL")));
            copy.run();
            assertTrue(copy.isSuccess());
            assertArrayEquals(content, Files.readAllBytes(new File(folder, "unité 1.V1B").toPath()));
            // Without the property, a successful transfer deletes the source file.
            assertFalse(sent.exists());

            // With the value "0", the source is kept after a successful transfer.
            System.setProperty("file.deleteAfterTransfer", "0");
            File kept = file("kept.V1B");
            new CopyFileServeur(kept, null, new URL(System.getProperty("URL"))).run();
            assertTrue(kept.exists());
            assertTrue(new File(folder, "kept.V1B").exists());
        } finally {
            System.clearProperty("file.deleteAfterTransfer");
            System.clearProperty("URL");
            server.stop(0);
        }
    }

    @Test
    void answerWithoutOkKeepsTheFileAndShowsTheError() throws Exception {
        TestDb.init();
        HttpServer server = UploadServer.start(18092, Files.createTempDirectory("srv").toFile());
        try {
            File sent = file("refused.V1B");
            // The copy is given a null file, so the file created above is never sent and must
            // still exist afterwards.
            CopyFileServeur copy = new CopyFileServeur(null, null, new URL("http://127.0.0.1:18092/"));
            copy.run();
            assertFalse(copy.isSuccess());
            assertTrue(copy.isDone());
            assertTrue(sent.exists());
            JDialog shown = null;
            // The error dialog can appear after run returns, so the windows are polled up to 50
            // times, 100 ms apart.
            for (int i = 0; i < 50 && shown == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().contains("311")) shown = (JDialog) w;
            }
            assertNotNull(shown);
            shown.dispose();
        } finally {
            server.stop(0);
        }
    }
}
