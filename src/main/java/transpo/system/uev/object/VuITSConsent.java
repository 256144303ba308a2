/*
 * Decodes one 20-byte consent entry into a card and a flag, and parse cuts a byte array into
 * consecutive 20-byte entries.
 */
package transpo.system.uev.object;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A driver's consent to the ITS interface (20 bytes): card (19), consent (1).
 */
public class VuITSConsent {

    public static final int RECORD_SIZE = 20;

    private final FullCardNumberAndGeneration card;
    private final boolean consent;

    public VuITSConsent(byte[] toParse) {
        card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 0, 19));
        // The byte after the card; 0 means no consent and any other value, such as 1 or 0xFF,
        // means consent.
        consent = toParse[19] != 0;
    }

    public static ArrayList<VuITSConsent> parse(byte[] toParse) {
        ArrayList<VuITSConsent> toReturn = new ArrayList<VuITSConsent>();
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuITSConsent(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public FullCardNumberAndGeneration getCard() { return card; }
    public boolean isConsent() { return consent; }
}
