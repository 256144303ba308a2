/*
 * Decodes the 59-byte last-download block into the download time, the card used and the trimmed
 * company or workshop name.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * The last download (59 bytes): downloading time (4), card (19), company or workshop name (36).
 */
public class VuDownloadActivityData {

    public static final int RECORD_SIZE = 59;

    private final Date time;
    private final FullCardNumberAndGeneration card;
    private final String companyName;

    public VuDownloadActivityData(byte[] toParse) {
        time = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
        card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 4, 23));
        // The name block is bytes 23 to 58; byte 23 is its code page, so the text starts at 24 and
        // its 35 bytes end exactly at the record size.
        companyName = new String(toParse, 24, 35, StandardCharsets.ISO_8859_1).trim();
    }

    public Date getTime() { return time; }
    public FullCardNumberAndGeneration getCard() { return card; }
    public String getCompanyName() { return companyName; }
}
