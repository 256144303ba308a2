/*
 * Decodes one company lock entry into lock-in and lock-out times, company name and company card,
 * and parse cuts a byte array into consecutive 99-byte entries. The 36-byte address is not read.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A company lock (99 bytes): lock-in (4), lock-out (4), company name (36), address (36), company
 * card (19).
 */
public class VuCompanyLockData {

    public static final int RECORD_SIZE = 99;

    private final Date lockIn;
    private final Date lockOut;
    private final String companyName;
    private final FullCardNumberAndGeneration companyCard;

    public VuCompanyLockData(byte[] toParse) {
        lockIn = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
        lockOut = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 4, 4));
        // The name block spans bytes 8 to 43; byte 8 is its code page, so the 35 text bytes start
        // at 9.
        companyName = new String(toParse, 9, 35, StandardCharsets.ISO_8859_1).trim();
        companyCard = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 80, 99));
    }

    public static ArrayList<VuCompanyLockData> parse(byte[] toParse) {
        ArrayList<VuCompanyLockData> toReturn = new ArrayList<VuCompanyLockData>();
        // An empty array yields an empty list; a length that is a multiple of 99 yields length /
        // 99 entries, so 198 bytes give two.
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuCompanyLockData(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public Date getLockIn() { return lockIn; }
    public Date getLockOut() { return lockOut; }
    public String getCompanyName() { return companyName; }
    public FullCardNumberAndGeneration getCompanyCard() { return companyCard; }
}
