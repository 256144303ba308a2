/*
 * Splits a byte block into 87-byte power supply interruption records and decodes each one's type,
 * begin and end times, the card held at offset 10 and the similar-events count. The static parse
 * walks the block in RECORD_SIZE steps and hands each copied slice to the constructor, which reads
 * fixed offsets from the start of that slice.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A power supply interruption (87 bytes): type (1), purpose (1), begin (4), end (4), cards in the
 * driver and co-driver slots at begin and at end (4 x 19), similar events (1).
 */
public class VuPowerSupplyInterruption {

    public static final int RECORD_SIZE = 87;

    private final int type;
    private final Date begin;
    private final Date end;
    private final FullCardNumberAndGeneration driverCard;
    private final int similarEvents;

    public VuPowerSupplyInterruption(byte[] toParse) {
        type = Fonctions.bytesToInt(toParse, 0, 1);
        begin = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 2, 4));
        end = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 6, 4));
        // Bytes 10 to 28, the first 19-byte card slot, are copied into their own array for
        // FullCardNumberAndGeneration.
        driverCard = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 10, 29));
        // The record's last byte: offset 86 is RECORD_SIZE - 1.
        similarEvents = Fonctions.bytesToInt(toParse, 86, 1);
    }

    public static ArrayList<VuPowerSupplyInterruption> parse(byte[] toParse) {
        ArrayList<VuPowerSupplyInterruption> toReturn = new ArrayList<VuPowerSupplyInterruption>();
        // Starts at 0, 87, 174 and so on. An empty block gives an empty list, and copyOfRange pads
        // a trailing chunk shorter than 87 bytes with zero bytes, so that chunk still yields a
        // record.
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuPowerSupplyInterruption(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public int getType() { return type; }
    public Date getBegin() { return begin; }
    public Date getEnd() { return end; }
    public FullCardNumberAndGeneration getDriverCard() { return driverCard; }
    public int getSimilarEvents() { return similarEvents; }
}
