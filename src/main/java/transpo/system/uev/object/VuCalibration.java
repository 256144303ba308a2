/*
 * Decodes one calibration record into the fields kept here: purpose, workshop name, VIN,
 * registration, odometer and time before and after, and next calibration date; every other byte is
 * skipped. The static parse cuts a byte array into consecutive 246-byte records and decodes each
 * in order.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A calibration (246 bytes): purpose (1), workshop name (36) and address (36), workshop card (18)
 * and its expiry (4), VIN (17), registration nation (1) and number (14), w, k, l constants (3 x 2),
 * tyre size (15), authorised speed (1), old and new odometer (3 + 3), old and new time (4 + 4),
 * next calibration (4), sensor, GNSS and remote module serial numbers (3 x 8), seals (55).
 */
public class VuCalibration {

    public static final int RECORD_SIZE = 246;

    private final int purpose;
    private final String workshopName;
    private final String vin;
    private final String registration;
    private final int oldOdometer;
    private final int newOdometer;
    private final Date oldTime;
    private final Date newTime;
    private final Date nextCalibration;

    public VuCalibration(byte[] toParse) {
        purpose = Fonctions.bytesToInt(toParse, 0, 1);
        // The name block starts at offset 1 and its first byte is a code page, so the text is the
        // 35 bytes from offset 2, read as ISO-8859-1 and trimmed.
        workshopName = new String(toParse, 2, 35, StandardCharsets.ISO_8859_1).trim();
        // Offset 95 is the sum of the preceding fields: 1 + 36 + 36 + 18 + 4.
        vin = new String(toParse, 95, 17, StandardCharsets.ISO_8859_1).trim();
        // Byte 112 is the registration nation; the 14 bytes from 113 go to
        // VehicleRegistrationNumber, which skips its own code page byte.
        registration = new VehicleRegistrationNumber(Arrays.copyOfRange(toParse, 113, 127)).getNumber();
        oldOdometer = Fonctions.bytesToInt(toParse, 149, 3);
        newOdometer = Fonctions.bytesToInt(toParse, 152, 3);
        oldTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 155, 4));
        newTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 159, 4));
        nextCalibration = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 163, 4));
    }

    public static ArrayList<VuCalibration> parse(byte[] toParse) {
        ArrayList<VuCalibration> toReturn = new ArrayList<VuCalibration>();
        // An empty array gives an empty list; a trailing chunk under 246 bytes is zero-padded by
        // copyOfRange, so 300 bytes give two records, the second built from 54 real bytes.
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuCalibration(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
    }

    public int getPurpose() { return purpose; }
    public String getWorkshopName() { return workshopName; }
    public String getVin() { return vin; }
    public String getRegistration() { return registration; }
    public int getOldOdometer() { return oldOdometer; }
    public int getNewOdometer() { return newOdometer; }
    public Date getOldTime() { return oldTime; }
    public Date getNewTime() { return newTime; }
    public Date getNextCalibration() { return nextCalibration; }
}
