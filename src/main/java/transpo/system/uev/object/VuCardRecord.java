/*
 * Decodes one card insertion record into holder name, card, insertion and withdrawal times and
 * odometers, slot and manual-input flag, and parse splits a byte array into consecutive 131-byte
 * records. Card expiry and previous-vehicle bytes are not read.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A card insertion and withdrawal (131 bytes): holder surname and first names (36 + 36), card (19),
 * expiry (4), insertion time (4), odometer (3), slot (1), withdrawal time (4), odometer (3),
 * previous vehicle (20), manual input flag (1).
 */
public class VuCardRecord {

    public static final int RECORD_SIZE = 131;

    private final String holderName;
    private final FullCardNumberAndGeneration card;
    private final Date insertion;
    private final int odometerInsertion;
    private final int slot;
    private final Date withdraw;
    private final int odometerWithdraw;
    private final boolean manualInput;

    public VuCardRecord(byte[] toParse) {
        // Surname text is bytes 1 to 35 and first names bytes 37 to 71, each after a code page
        // byte; joining with a space and trimming again turns 'DOE' with empty first names into
        // 'DOE', and two empty names into an empty string.
        holderName = (new String(toParse, 1, 35, StandardCharsets.ISO_8859_1).trim() + " "
                + new String(toParse, 37, 35, StandardCharsets.ISO_8859_1).trim()).trim();
        card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 72, 91));
        // Offset 95 skips the 4-byte card expiry at 91 that follows the 19-byte card at 72.
        insertion = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 95, 4));
        odometerInsertion = Fonctions.bytesToInt(toParse, 99, 3);
        slot = Fonctions.bytesToInt(toParse, 102, 1);
        withdraw = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 103, 4));
        odometerWithdraw = Fonctions.bytesToInt(toParse, 107, 3);
        // Last byte of the record; any non-zero value counts as manual input.
        manualInput = toParse[130] != 0;
    }

    public static ArrayList<VuCardRecord> parse(byte[] toParse) {
        ArrayList<VuCardRecord> toReturn = new ArrayList<VuCardRecord>();
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuCardRecord(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public String getHolderName() { return holderName; }
    public FullCardNumberAndGeneration getCard() { return card; }
    public Date getInsertion() { return insertion; }
    public int getOdometerInsertion() { return odometerInsertion; }
    public int getSlot() { return slot; }
    public Date getWithdraw() { return withdraw; }
    public int getOdometerWithdraw() { return odometerWithdraw; }
    public boolean isManualInput() { return manualInput; }
}
