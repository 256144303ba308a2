/*
 * Keeps only the shared 86-byte part of a fault; parse cuts input into consecutive 101-byte
 * records, and the last 15 manufacturer bytes of each are not read.
 */
package transpo.system.uev.object;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A fault (101 bytes): the shared part (86), manufacturer data (15).
 */
public class VuFaultRecord extends VuEventFaultRecord {

    public static final int RECORD_SIZE = 101;

    public VuFaultRecord(byte[] toParse) {
        super(toParse);
    }

    public static ArrayList<VuFaultRecord> parse(byte[] toParse) {
        ArrayList<VuFaultRecord> toReturn = new ArrayList<VuFaultRecord>();
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuFaultRecord(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }
}
