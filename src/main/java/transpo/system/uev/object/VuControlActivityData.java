/*
 * Decodes one 32-byte control entry into type, control time, control card and the begin and end of
 * the downloaded period, all at fixed offsets; parse splits a byte array into consecutive 32-byte
 * entries and decodes each in order.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A control (32 bytes): type (1), time (4), control card (19), downloaded period begin (4) and
 * end (4).
 */
public class VuControlActivityData {

    public static final int RECORD_SIZE = 32;

    private final int type;
    private final Date time;
    private final FullCardNumberAndGeneration card;
    private final Date periodBegin;
    private final Date periodEnd;

    public VuControlActivityData(byte[] toParse) {
        type = Fonctions.bytesToInt(toParse, 0, 1);
        time = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 1, 4));
        // The card occupies bytes 5 to 23, so the period begin starts right after it at 24.
        card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 5, 24));
        periodBegin = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 24, 4));
        periodEnd = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 28, 4));
    }

    public static ArrayList<VuControlActivityData> parse(byte[] toParse) {
        ArrayList<VuControlActivityData> toReturn = new ArrayList<VuControlActivityData>();
        // Entries keep input order; a final chunk under 32 bytes is zero-filled by copyOfRange
        // before decoding.
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuControlActivityData(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public int getType() { return type; }
    public Date getTime() { return time; }
    public FullCardNumberAndGeneration getCard() { return card; }
    public Date getPeriodBegin() { return periodBegin; }
    public Date getPeriodEnd() { return periodEnd; }
}
