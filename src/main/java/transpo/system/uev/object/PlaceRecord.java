/*
 * Decodes one 21-byte place entry at fixed offsets into immutable fields, delegating the last 11
 * bytes to GNSSPlace for time, accuracy and coordinates.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A place of a daily work period (21 bytes): entry time (4), entry type (1), country (1),
 * region (1), odometer (3), GNSS place (11).
 */
public class PlaceRecord {

    private final Date entryTime;
    private final int entryType;
    private final int country;
    private final int region;
    private final int odometer;
    private final GNSSPlace gnss;

    public PlaceRecord(byte[] toParse) {
        entryTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
        entryType = Fonctions.bytesToInt(toParse, 4, 1);
        country = Fonctions.bytesToInt(toParse, 5, 1);
        region = Fonctions.bytesToInt(toParse, 6, 1);
        // The place odometer comes from bytes 7 to 9; the GNSS part passed below is only 11 bytes
        // long, so GNSSPlace always sets its own odometer to 0 and this field is the one that
        // carries the reading.
        odometer = Fonctions.bytesToInt(toParse, 7, 3);
        gnss = new GNSSPlace(Arrays.copyOfRange(toParse, 10, 21));
    }

    public Date getEntryTime() { return entryTime; }
    public int getEntryType() { return entryType; }
    public int getCountry() { return country; }
    public int getRegion() { return region; }
    public int getOdometer() { return odometer; }
    public GNSSPlace getGnss() { return gnss; }
}
