package transpo.system.uev;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.UevEventsFaults;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import transpo.system.TimsLogger;
import transpo.system.uev.exception.VuFileStructureException;
import transpo.system.uev.object.FullCardNumberAndGeneration.FullCardNumber;
import transpo.system.uev.object.VuDetailedBlockSpeed;
import transpo.system.util.Fonctions;
import transpo.system.util.reader.FileReadResult;

/**
 * Reads a first-generation vehicle-unit file and stores it as VuProcessingG2 does. Each of its
 * files is found with VuFileParser.getOffset and read in the first-generation sizes that getOffset
 * steps over: overview (VIN at 390, registration number at 409, download time at 422), one
 * activity file per day (day, odometer at midnight, then the counted card, activity, place and
 * condition records), events and faults (82-byte faults, 83-byte events, 9 bytes of
 * over-speeding control, 31-byte over-speeding events), detailed speed (64-byte minutes).
 */
public class VuProcessingG1 {

    private final File file;

    public VuProcessingG1(File file) {
        this.file = file;
    }

    public FileReadResult run() {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            int x = find(data, VuFileParser.ID_IDENTIFICATION);
            // Without an identification file there is no VIN to match, so nothing is stored.
            if (x < 0) return VuProcessingG2.error(file, file.getName());
            String vin = text(data, x + 390, 17);
            Vehicule vehicle = Vehicule.getByVin(vin);
            if (vehicle == null) return VuProcessingG2.unknownVehicle(file, vin, text(data, x + 409, 13));
            int vehicleId = vehicle.getCleVehicule();
            Date downloaded = date(data, x + 422);

            TreeMap<Date, Integer> odometers = new TreeMap<>();
            x = find(data, VuFileParser.ID_ACTIVITE);
            // The daily activity files follow one another, so the walk continues while the next 2
            // bytes are the activity id.
            while (x >= 0 && x < data.length && Fonctions.bytesToInt(data, x, 2) == VuFileParser.ID_ACTIVITE) {
                // Read as unsigned and cut to midnight: 172800 + 3600 seconds gives day 172800000
                // ms.
                long day = Integer.toUnsignedLong(Fonctions.bytesToInt(data, x + 2, 4)) / 86400 * 86400000L;
                // A day found twice keeps the odometer of the last one read.
                odometers.put(ConversionTime.getDate(day), Fonctions.bytesToInt(data, x + 6, 3));
                x += 9;
                // 2-byte count of 129-byte card records.
                x += Fonctions.bytesToInt(data, x, 2) * 129 + 2;
                // 2-byte count of 2-byte activity changes.
                x += Fonctions.bytesToInt(data, x, 2) * 2 + 2;
                // 1-byte count of 28-byte place records.
                x += Fonctions.bytesToInt(data, x, 1) * 28 + 1;
                // 2-byte count of 5-byte condition records, followed by 128 more bytes.
                x += Fonctions.bytesToInt(data, x, 2) * 5 + 2 + 128;
            }

            List<UevEventsFaults> eventsFaults = new ArrayList<>();
            List<UevSpeed> overSpeeds = new ArrayList<>();
            x = find(data, VuFileParser.ID_EVT_ANOMALIE);
            if (x >= 0) {
                x += 2;
                // Each count is a single byte, read just before its records.
                for (int n = data[x++] & 0xFF; n > 0; n--, x += 82) eventsFaults.add(eventFault(vehicleId, true, data, x));
                for (int n = data[x++] & 0xFF; n > 0; n--, x += 83) eventsFaults.add(eventFault(vehicleId, false, data, x));
                // Skips the over-speeding control data.
                x += 9;
                for (int n = data[x++] & 0xFF; n > 0; n--, x += 31)
                    overSpeeds.add(new UevSpeed(vehicleId, date(data, x + 2), date(data, x + 6), data[x + 10] & 0xFF, data[x + 11] & 0xFF, card(data, x + 12)));
                // Reads past the end throw index exceptions earlier; the catch below turns them
                // into an error result.
                if (x >= data.length) throw new VuFileStructureException("Events exceed file size");
            }

            List<VuDetailedBlockSpeed> speeds = new ArrayList<>();
            x = find(data, VuFileParser.ID_SPEED);
            if (x >= 0) {
                // The file holds its id and a 2-byte block count before the speed blocks.
                int end = x + 4 + Fonctions.bytesToInt(data, x + 2, 2) * VuDetailedBlockSpeed.RECORD_SIZE;
                if (end > data.length) throw new VuFileStructureException("Speed blocks exceed file size at " + Integer.toHexString(x));
                speeds = VuDetailedBlockSpeed.parse(Arrays.copyOfRange(data, x + 4, end));
            }
            // Storing comes last, so a structure failure above stores nothing.
            return VuProcessingG2.store(file, vehicle, downloaded, odometers, eventsFaults, overSpeeds, speeds);
        } catch (Exception ex) {
            TimsLogger.warn("#VuProcessingG1.run# " + file.getName() + " " + ex);
            return VuProcessingG2.error(file, file.getName() + " (" + ex.getMessage() + ")");
        }
    }

    /**
     * Offset of a file, -1 when absent; data the walk does not understand is a damaged file.
     */
    private static int find(byte[] data, int id) throws VuFileStructureException {
        int x = VuFileParser.getOffset(data, id);
        // getOffset gives -1 for an absent file; any lower value means the walk met unreadable
        // data.
        if (x < -1) throw new VuFileStructureException("Unreadable data before file " + Integer.toHexString(id));
        return x;
    }

    /**
     * A fault or an event: type, purpose, begin, end and the four 18-byte card numbers.
     */
    private static UevEventsFaults eventFault(int vehicleId, boolean fault, byte[] data, int x) {
        // These offsets cover 82 bytes, so an event's 83rd byte is never read.
        return new UevEventsFaults(vehicleId, fault, data[x] & 0xFF, data[x + 1] & 0xFF, date(data, x + 2), date(data, x + 6),
                card(data, x + 10), card(data, x + 28), card(data, x + 46), card(data, x + 64));
    }

    private static Date date(byte[] data, int x) {
        return ConversionTime.getDate(Fonctions.bytesToInt(data, x, 4));
    }

    private static String card(byte[] data, int x) {
        return VuProcessingG2.card(new FullCardNumber(Arrays.copyOfRange(data, x, x + 18)));
    }

    private static String text(byte[] data, int x, int length) {
        return new String(data, x, length, StandardCharsets.ISO_8859_1).trim();
    }
}
