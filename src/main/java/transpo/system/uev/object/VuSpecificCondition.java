/*
 * Decodes 5-byte specific condition records, each an entry time and a one-byte condition type,
 * from a block that parse cuts into RECORD_SIZE slices.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A specific condition (5 bytes): entry time (4), condition type (1).
 */
public class VuSpecificCondition {

    public static final int RECORD_SIZE = 5;

    private final Date time;
    private final int type;

    public VuSpecificCondition(byte[] toParse) {
        time = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
        type = Fonctions.bytesToInt(toParse, 4, 1);
    }

    public static ArrayList<VuSpecificCondition> parse(byte[] toParse) {
        ArrayList<VuSpecificCondition> toReturn = new ArrayList<VuSpecificCondition>();
        // A 15-byte block yields three records at offsets 0, 5 and 10; copyOfRange pads any
        // leftover under 5 bytes with zero bytes.
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuSpecificCondition(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public Date getTime() { return time; }
    public int getType() { return type; }
}
