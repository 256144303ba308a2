/*
 * Decodes 28-byte paired motion sensor records: parse cuts the block into RECORD_SIZE slices, and
 * the constructor reads a serial number, an approval text and a pairing date from each slice at
 * fixed offsets.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A paired motion sensor (28 bytes): serial number (8), approval number (16), pairing date (4).
 */
public class VuSensorPaired {

    public static final int RECORD_SIZE = 28;

    private final long serialNumber;
    private final String approvalNumber;
    private final Date pairingDate;

    public VuSensorPaired(byte[] toParse) {
        // toUnsignedLong keeps the 4-byte value non-negative; a raw int of -2 gives 4294967294.
        serialNumber = Integer.toUnsignedLong(Fonctions.bytesToInt(toParse, 0, 4));
        // Bytes 8 to 23 are decoded as one char per byte; trim strips leading and trailing spaces
        // and zero bytes.
        approvalNumber = new String(toParse, 8, 16, StandardCharsets.ISO_8859_1).trim();
        pairingDate = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 24, 4));
    }

    public static ArrayList<VuSensorPaired> parse(byte[] toParse) {
        ArrayList<VuSensorPaired> toReturn = new ArrayList<VuSensorPaired>();
        // Offsets 0, 28, 56 and so on: a 56-byte block gives two records, and an empty block gives
        // none.
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuSensorPaired(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public long getSerialNumber() { return serialNumber; }
    public String getApprovalNumber() { return approvalNumber; }
    public Date getPairingDate() { return pairingDate; }
}
