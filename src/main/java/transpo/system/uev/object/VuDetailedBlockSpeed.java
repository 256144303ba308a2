/*
 * Decodes one minute of speed samples, a 4-byte start time followed by 60 one-byte speeds, and
 * parse cuts a byte array into consecutive 64-byte blocks.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

/**
 * A minute of detailed speed (64 bytes): begin time (4), then the speed of each second in km/h (60).
 */
public class VuDetailedBlockSpeed {

    public static final int RECORD_SIZE = 64;

    private final Date begin;
    private final int[] speeds = new int[60];

    public VuDetailedBlockSpeed(byte[] toParse) {
        begin = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
        // Masking with 0xFF reads each byte as unsigned, so 0xC8 gives 200 rather than -56.
        for (int i = 0; i < 60; i++) speeds[i] = toParse[4 + i] & 0xFF;
    }

    public static ArrayList<VuDetailedBlockSpeed> parse(byte[] toParse) {
        ArrayList<VuDetailedBlockSpeed> toReturn = new ArrayList<VuDetailedBlockSpeed>();
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuDetailedBlockSpeed(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public Date getBegin() { return begin; }
    /**
     * Returns the internal array, so a caller's changes alter this block.
     */
    public int[] getSpeeds() { return speeds; }

    public void print() {
        // Writes the start time and all 60 speeds as one debug line.
        TimsLogger.debug("#VuDetailedBlockSpeed# " + ConversionTime.dateToString(begin, "dd/MM/yyyy HH:mm:ss") + " " + Arrays.toString(speeds));
    }
}
