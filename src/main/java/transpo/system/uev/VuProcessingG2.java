/*
 * Turns a parsed second-generation unit file into database rows for the vehicle found by its VIN,
 * and holds the storing and result helpers that VuProcessingG1 also calls. run() gathers the
 * midnight odometers by day, the faults, events, over-speeding and detailed speed into plain
 * lists, then hands them to store(), which writes them and updates the vehicle. Any exception in
 * run becomes an error result with status 0. An unknown VIN gives status 3 and nothing is stored.
 */
package transpo.system.uev;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.UevEventsFaults;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.uev.object.ActivityInfo;
import transpo.system.uev.object.EventInfo;
import transpo.system.uev.object.FullCardNumberAndGeneration;
import transpo.system.uev.object.FullCardNumberAndGeneration.FullCardNumber;
import transpo.system.uev.object.IdentificationInfo;
import transpo.system.uev.object.VuDetailedBlockSpeed;
import transpo.system.uev.object.VuEventFaultRecord;
import transpo.system.uev.object.VuEventRecord;
import transpo.system.uev.object.VuFaultRecord;
import transpo.system.uev.object.VuFile;
import transpo.system.uev.object.VuOverSpeedingEvent;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.reader.FileReadResult;

/**
 * Reads a second-generation vehicle-unit file and stores it for the vehicle of its VIN: the days'
 * odometers and distances, the events and faults, the over-speeding events, the detailed speed and
 * the vehicle's last download. The storing part is shared with VuProcessingG1.
 */
public class VuProcessingG2 {

    private final File file;

    public VuProcessingG2(File file) {
        this.file = file;
    }

    public FileReadResult run() {
        try {
            VuFile vu = VuFileParser.parseFile(Files.readAllBytes(file.toPath()), file.getName());
            // A file that fails to parse, or that has no identification or VIN, gives an error
            // result.
            if (vu == null || vu.getIdentification() == null || vu.getIdentification().getVehicleIdentificationNumber() == null)
                return error(file, file.getName());
            IdentificationInfo id = vu.getIdentification();
            Vehicule vehicle = Vehicule.getByVin(id.getVehicleIdentificationNumber());
            if (vehicle == null)
                return unknownVehicle(file, id.getVehicleIdentificationNumber(), String.valueOf(id.getVehicleRegistrationNumber()));
            int vehicleId = vehicle.getCleVehicule();
            // The TreeMap sorts the days in ascending order, which store relies on to chain each
            // day's distance. A repeated day keeps the later odometer.
            TreeMap<Date, Integer> odometers = new TreeMap<>();
            for (ActivityInfo day : vu.getActivities())
                if (day != null && day.getDay() != null) odometers.put(day.getDay(), day.getOdometerValueMidnight());
            List<UevEventsFaults> eventsFaults = new ArrayList<>();
            List<UevSpeed> overSpeeds = new ArrayList<>();
            EventInfo events = vu.getEvent();
            if (events != null) {
                // list() turns a missing list into an empty one. Faults are flagged true and
                // events false, so store can count the two apart.
                for (VuFaultRecord f : list(events.getVuFaults())) eventsFaults.add(eventFault(vehicleId, true, f));
                for (VuEventRecord e : list(events.getVuEvents())) eventsFaults.add(eventFault(vehicleId, false, e));
                for (VuOverSpeedingEvent o : list(events.getVuOverSpeeding()))
                    overSpeeds.add(new UevSpeed(vehicleId, o.getBegin(), o.getEnd(), o.getMaxSpeed(), o.getAverageSpeed(), card(o.getCard())));
            }
            List<VuDetailedBlockSpeed> speeds = vu.getSpeed() == null ? null : vu.getSpeed().getVuDetailedBlockSpeed();
            // The unit's own current time is preferred, and the file's modified time is used only
            // when that time is missing.
            Date downloaded = id.getCurrentDateTime() != null ? id.getCurrentDateTime() : new Date(file.lastModified());
            return store(file, vehicle, downloaded, odometers, eventsFaults, overSpeeds, list(speeds));
        } catch (Exception ex) {
            TimsLogger.warn("#VuProcessingG2.run# " + file.getName() + " " + ex);
            return error(file, file.getName() + " (" + ex.getMessage() + ")");
        }
    }

    private static UevEventsFaults eventFault(int vehicleId, boolean fault, VuEventFaultRecord r) {
        // The four card slots are the driver and co-driver cards at the start and at the end of
        // the record.
        return new UevEventsFaults(vehicleId, fault, r.getType(), r.getPurpose(), r.getBegin(), r.getEnd(), card(r.getDriverCard()),
                card(r.getCodriverCard()), card(r.getDriverCardEnd()), card(r.getCodriverCardEnd()));
    }

    private static <T> List<T> list(List<T> values) {
        return values == null ? new ArrayList<T>() : values;
    }

    private static String card(FullCardNumberAndGeneration card) {
        return card == null ? null : card(card.getCardNumber());
    }

    /**
     * The number of the card in a slot, null for an empty slot.
     */
    static String card(FullCardNumber card) {
        // Card type 0 or an empty number both mean the slot held no card.
        return card.getCardType() == 0 || card.getCardNumber().isEmpty() ? null : card.getCardNumber();
    }

    /**
     * Stores what a unit file holds for its vehicle: each day with its odometer at the end of the
     * day and its distance (from the day before, in the file or stored), the events and faults,
     * the over-speeding events and the detailed speed; then the vehicle's last download.
     */
    static FileReadResult store(File file, Vehicule vehicle, Date downloaded, TreeMap<Date, Integer> odometers,
            List<UevEventsFaults> eventsFaults, List<UevSpeed> overSpeeds, List<VuDetailedBlockSpeed> speeds) {
        int vehicleId = vehicle.getCleVehicule();
        Date previousDay = null;
        int previousKm = 0;
        for (Map.Entry<Date, Integer> day : odometers.entrySet()) {
            Date dayBefore = new Date(day.getKey().getTime() - 86400000L);
            // When the day before is the previous entry, its odometer is reused. Otherwise the
            // stored row for that day is looked up. With days 3, 4 and 6 in the file, day 4 uses
            // day 3's value and day 6 queries the stored day 5.
            if (!dayBefore.equals(previousDay)) {
                Vector<JourUEV> stored = JourUEV.getJourUEV(dayBefore, dayBefore, 0, vehicleId, false);
                previousKm = stored.isEmpty() ? 0 : stored.get(0).getKm();
            }
            int km = day.getValue();
            // The distance is counted only when the earlier odometer is positive and not above
            // today's: 120000 then 120350 gives 350; a missing earlier value or a lower reading
            // gives 0.
            new JourUEV(vehicleId, day.getKey(), km, previousKm > 0 && km >= previousKm ? km - previousKm : 0).store();
            previousDay = day.getKey();
            previousKm = km;
        }
        int faults = 0;
        for (UevEventsFaults ef : eventsFaults) {
            ef.store();
            // Faults are counted here so the message can report events as the total minus faults.
            if (ef.isFault()) faults++;
        }
        for (UevSpeed speed : overSpeeds) speed.store();
        UevSpeed.storeDetails(vehicleId, speeds);
        vehicle.updateLastDownload(downloaded);
        Transport.bdd.fireDBChanged(new BddEvent(JourUEV.table, Constants.ACTION_TYPE.UPDATE));
        // The message takes the number of days, the number of events, the number of faults and the
        // registration number.
        return result(file, 1, text("uev.read.done", odometers.size(), eventsFaults.size() - faults, faults, vehicle.getRegistrationNumber()));
    }

    static FileReadResult unknownVehicle(File file, String vin, String registration) {
        TimsLogger.warn("#VuProcessing# unknown vehicle " + vin + " " + registration + " in " + file.getName());
        return result(file, 3, text("uev.read.unknownVehicle", vin, registration));
    }

    static FileReadResult error(File file, String detail) {
        return result(file, 0, text("uev.read.error", detail));
    }

    private static FileReadResult result(File file, int status, String text) {
        // The same text fills both message slots of the result; the title names the file.
        return new FileReadResult(file.getName(), status, text, text, LanguageTranslator.getString("uev.read.title", file.getName()));
    }

    private static String text(String key, Object... params) {
        // Single quotes in the translated text are doubled, so that MessageFormat prints them
        // instead of treating them as quoting: "l'unité" becomes "l''unité" and prints as
        // "l'unité".
        return MessageFormat.format(LanguageTranslator.getString(key).replace("'", "''"), params);
    }
}
