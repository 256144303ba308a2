/*
 * Decodes a fixed 9-byte over-speeding control block into two dates and a count, read once in the
 * constructor and exposed through read-only getters.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * Over-speeding control data (9 bytes): last control (4), first over-speeding since (4), count
 * since (1).
 */
public class VuOverSpeedingControl {

    private final Date lastControl;
    private final Date firstSince;
    private final int numberSince;

    /**
     * Expects at least 9 bytes: the 4-byte values at offsets 0 and 4 become dates, and the single
     * byte at offset 8 becomes the count.
     */
    public VuOverSpeedingControl(byte[] toParse) {
        lastControl = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
        firstSince = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 4, 4));
        numberSince = Fonctions.bytesToInt(toParse, 8, 1);
    }

    public Date getLastControl() { return lastControl; }
    public Date getFirstSince() { return firstSince; }
    public int getNumberSince() { return numberSince; }
}
