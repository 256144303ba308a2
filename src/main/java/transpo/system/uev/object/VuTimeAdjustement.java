/*
 * Decodes 99-byte time adjustment records: parse cuts the block into RECORD_SIZE slices, and the
 * constructor reads the old and new times, a workshop name and the workshop card from each. Every
 * field sits at a fixed offset from the slice start, which is why parse hands the constructor a
 * copied slice rather than the whole block.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A time adjustment (99 bytes): old time (4), new time (4), workshop name (36), address (36),
 * workshop card (19).
 */
public class VuTimeAdjustement {

    public static final int RECORD_SIZE = 99;

    private final Date oldTime;
    private final Date newTime;
    private final String workshopName;
    private final FullCardNumberAndGeneration workshopCard;

    public VuTimeAdjustement(byte[] toParse) {
        oldTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
        newTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 4, 4));
        // 35 bytes from offset 9 are decoded as one char per byte and trimmed of padding.
        workshopName = new String(toParse, 9, 35, StandardCharsets.ISO_8859_1).trim();
        // Bytes 80 to 98, the record's last 19 bytes, form the card passed to
        // FullCardNumberAndGeneration.
        workshopCard = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 80, 99));
    }

    public static ArrayList<VuTimeAdjustement> parse(byte[] toParse) {
        ArrayList<VuTimeAdjustement> toReturn = new ArrayList<VuTimeAdjustement>();
        // An empty block yields an empty list; 198 bytes give two records.
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuTimeAdjustement(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public Date getOldTime() { return oldTime; }
    public Date getNewTime() { return newTime; }
    public String getWorkshopName() { return workshopName; }
    public FullCardNumberAndGeneration getWorkshopCard() { return workshopCard; }
}
