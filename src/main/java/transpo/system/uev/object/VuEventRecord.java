/*
 * Adds the similar-events count to the shared 86 bytes, and parse cuts input into consecutive
 * 102-byte events.
 */
package transpo.system.uev.object;

import java.util.ArrayList;
import java.util.Arrays;

import transpo.system.util.Fonctions;

/**
 * An event (102 bytes): the shared part (86), similar events (1), manufacturer data (15).
 */
public class VuEventRecord extends VuEventFaultRecord {

    public static final int RECORD_SIZE = 102;

    private final int similarEvents;

    public VuEventRecord(byte[] toParse) {
        super(toParse);
        // Byte 86 is the first after the shared part; the 15 manufacturer bytes from 87 are not
        // read.
        similarEvents = Fonctions.bytesToInt(toParse, 86, 1);
    }

    public static ArrayList<VuEventRecord> parse(byte[] toParse) {
        ArrayList<VuEventRecord> toReturn = new ArrayList<VuEventRecord>();
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuEventRecord(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public int getSimilarEvents() { return similarEvents; }
}
