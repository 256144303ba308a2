/*
 * Splits a byte block into 28-byte coupled external GNSS facility records, each decoded by the
 * constructor into a serial number, a trimmed ISO-8859-1 approval text and a coupling date. parse
 * steps through the block by RECORD_SIZE and copies each slice, so the constructor always reads
 * from offset 0.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A coupled external GNSS facility (28 bytes): serial number (8), approval number (16), coupling date (4).
 */
public class VuSensorExternalGNSSCoupled {

    public static final int RECORD_SIZE = 28;

    private final long serialNumber;
    private final String approvalNumber;
    private final Date couplingDate;

    public VuSensorExternalGNSSCoupled(byte[] toParse) {
        // Only the first 4 bytes are read; widening with toUnsignedLong keeps a value whose top
        // bit is set positive, e.g. an int of -1 becomes 4294967295.
        serialNumber = Integer.toUnsignedLong(Fonctions.bytesToInt(toParse, 0, 4));
        // ISO-8859-1 maps each byte to one character, so offsets 8 to 23 give exactly 16 chars
        // before trim drops padding spaces and zero bytes.
        approvalNumber = new String(toParse, 8, 16, StandardCharsets.ISO_8859_1).trim();
        couplingDate = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 24, 4));
    }

    public static ArrayList<VuSensorExternalGNSSCoupled> parse(byte[] toParse) {
        ArrayList<VuSensorExternalGNSSCoupled> toReturn = new ArrayList<VuSensorExternalGNSSCoupled>();
        // An empty block returns an empty list; a final chunk shorter than 28 bytes is zero-padded
        // into one more record.
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuSensorExternalGNSSCoupled(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public long getSerialNumber() { return serialNumber; }
    public String getApprovalNumber() { return approvalNumber; }
    public Date getCouplingDate() { return couplingDate; }
}
