/*
 * Decodes 8-byte GNSS time adjustment records, each holding the time before and the time after the
 * adjustment, from a block that parse cuts into RECORD_SIZE slices.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A time adjustment from the GNSS time (8 bytes): old time (4), new time (4).
 */
public class VuTimeAdjustementGNSS {

    public static final int RECORD_SIZE = 8;

    private final Date oldTime;
    private final Date newTime;

    /**
     * Reads two 4-byte values, at offsets 0 and 4, and converts each with ConversionTime.getDate.
     */
    public VuTimeAdjustementGNSS(byte[] toParse) {
        oldTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
        newTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 4, 4));
    }

    public static ArrayList<VuTimeAdjustementGNSS> parse(byte[] toParse) {
        ArrayList<VuTimeAdjustementGNSS> toReturn = new ArrayList<VuTimeAdjustementGNSS>();
        // 16 bytes give two records; a tail under 8 bytes is zero-padded into one more.
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuTimeAdjustementGNSS(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public Date getOldTime() { return oldTime; }
    public Date getNewTime() { return newTime; }
}
