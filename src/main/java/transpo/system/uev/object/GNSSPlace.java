package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A GNSS place: time (4), accuracy (1), latitude and longitude (3 signed bytes each, ±DDMM.M x 10),
 * 11 bytes; the 14-byte form of the GNSS records adds the odometer (3).
 */
public class GNSSPlace {

    private final Date time;
    private final int accuracy;
    private final double latitude;
    private final double longitude;
    private final int odometer;

    public GNSSPlace(byte[] toParse) {
        time = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
        accuracy = Fonctions.bytesToInt(toParse, 4, 1);
        latitude = toDegrees(Fonctions.bytesToInt(toParse, 5, 3));
        longitude = toDegrees(Fonctions.bytesToInt(toParse, 8, 3));
        // Only the 14-byte form carries an odometer. For the 11-byte form, as PlaceRecord passes
        // it, the odometer is 0.
        odometer = toParse.length >= 14 ? Fonctions.bytesToInt(toParse, 11, 3) : 0;
    }

    /** Signed 3-byte ±DDMM.M x 10 value in decimal degrees. */
    private static double toDegrees(int raw) {
        // Shifting up and back sign-extends the low 24 bits, so a raw 0xFFFFFF becomes -1.
        int value = raw << 8 >> 8, abs = Math.abs(value);
        // Degrees are abs / 1000 and tenths of minutes are abs % 1000, so 48514 gives 48 + 514 /
        // 600 = 48.857 and -48514 gives -48.857.
        return Math.signum(value) * (abs / 1000 + (abs % 1000) / 600.0);
    }

    public Date getTime() { return time; }
    public int getAccuracy() { return accuracy; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getOdometer() { return odometer; }
}
