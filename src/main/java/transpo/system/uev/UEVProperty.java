/*
 * Re-exports the second-generation file ids of VuDataFile and finds a unit file's generation from
 * its first two bytes.
 */
package transpo.system.uev;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import transpo.system.TimsLogger;
import transpo.system.uev.object.VuDataFile;

/**
 * Ids and generation of the vehicle-unit files.
 */
public class UEVProperty {

    public static final int ID_IDENTIFICATION_G2 = VuDataFile.ID_IDENTIFICATION_G2;
    public static final int ID_ACTIVITE_G2 = VuDataFile.ID_ACTIVITE_G2;
    public static final int ID_EVT_ANOMALIE_G2 = VuDataFile.ID_EVT_ANOMALIE_G2;
    public static final int ID_SPEED_G2 = VuDataFile.ID_SPEED_G2;
    public static final int ID_TECHNIQUE_G2 = VuDataFile.ID_TECHNIQUE_G2;

    /**
     * 2 for a file starting with a 0x762x id, 1 for 0x760x, 0 otherwise (or unreadable).
     */
    public static int getVuGeneration(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] id = in.readNBytes(2);
            // A file shorter than 2 bytes, or one whose first byte is not 0x76, gives 0.
            if (id.length < 2 || id[0] != 0x76) return 0;
            int high = (id[1] & 0xFF) >> 4;
            // The high nibble of the second byte decides the generation: 0x21 gives 2, so
            // generation 2; 0x05 gives 0, so generation 1; 0x31 gives 3, so 0.
            return high == 2 ? 2 : high == 0 ? 1 : 0;
        } catch (IOException ex) {
            TimsLogger.warn("#UEVProperty.getVuGeneration# " + ex);
            return 0;
        }
    }
}
