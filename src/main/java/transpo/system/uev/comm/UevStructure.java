package transpo.system.uev.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The files downloaded from a vehicle unit, in order, written as one .V1B: each 0x76, TREP, data.
 */
public class UevStructure {

    private final ByteArrayOutputStream files = new ByteArrayOutputStream();

    public void clear() {
        files.reset();
    }

    public void add(int trep, byte[] data) {
        // The prefix makes each file start with a 0x76xx id, which getVuGeneration reads.
        files.write(0x76);
        files.write(trep);
        files.writeBytes(data);
    }

    /** Writes the download beside the path first, then moves it there, so no half-written file is left. */
    public void write(String path) throws IOException {
        Path tmp = Path.of(path + ".part");
        try {
            Files.write(tmp, files.toByteArray());
            Files.move(tmp, Path.of(path), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temporary file is already gone; after a failure it is
            // removed here.
            Files.deleteIfExists(tmp);
        }
    }
}
