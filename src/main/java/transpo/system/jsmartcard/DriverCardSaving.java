/*
 * Reads a driver card download file and stores its days for the driver whose card number it
 * carries. run() calls readElementaryFiles to split the raw bytes into data blocks by id,
 * dailyRecords to walk the cyclic activity buffer, and activities to turn each record's 2-byte
 * change words into minute spans. Each day goes to GestionChevauchement, which writes day rows to
 * a temporary file that Transport.bdd then loads in one go. The driver's open conflicts are
 * counted before and after each day to find the days that opened a new conflict. The driver row is
 * updated and a change event fired only after the day file has loaded.
 */
package transpo.system.jsmartcard;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Jour;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.uev.VuFileParser;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.GestionChevauchement;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;
import transpo.system.util.reader.FileReadResult;

/**
 * Reads a first-generation driver card file (.C1B) and stores its days for the card's driver.
 */
public class DriverCardSaving {

    /** Elementary files: card identification and driver activity data. */
    private static final int EF_IDENTIFICATION = 0x0520;
    private static final int EF_DRIVER_ACTIVITY = 0x0504;

    private final File file;

    public DriverCardSaving(File file) {
        this.file = file;
    }

    /**
     * Reads and stores the card: success with the number of days read, a warning for an unknown
     * card (nothing stored) or a day that went to conflict, an error for an unreadable file.
     */
    public FileReadResult run() {
        String name = file.getName();
        HashMap<Integer, byte[]> efs;
        try {
            // Both a read failure and the IllegalArgumentException from readElementaryFiles end
            // here, so efs becomes null and the length check below returns the unreadable-card
            // result.
            efs = readElementaryFiles(Files.readAllBytes(file.toPath()));
        } catch (IOException | RuntimeException ex) {
            TimsLogger.warn("#DriverCardSaving.run# " + name + " : " + ex);
            efs = null;
        }
        byte[] id = efs == null ? null : efs.get(EF_IDENTIFICATION);
        byte[] activity = efs == null ? null : efs.get(EF_DRIVER_ACTIVITY);
        // 137 is the end of the second Name read below: offset 101, plus 1 code page byte, plus 35
        // characters. The activity block needs at least its 4 header bytes, which hold the oldest
        // and newest record positions.
        if (id == null || id.length < 137 || activity == null || activity.length < 4) {
            String bad = LanguageTranslator.getString("card.read.bad");
            return new FileReadResult(name, 0, bad, bad, bad);
        }
        // The card number is bytes 1 to 16 of the identification block, trimmed of padding.
        String cardNumber = new String(id, 1, 16, StandardCharsets.ISO_8859_1).trim();
        String holder = name(id, 65) + " " + name(id, 101);
        // The expiry is a count of seconds at offset 61, formatted as a UTC day.
        String expiry = utcDay(Fonctions.bytesToInt(id, 61, 4));
        String title = LanguageTranslator.getString("card.read.title", holder);

        Conducteur driver = Conducteur.getByCardNumber(cardNumber);
        if (driver == null) {
            String unknown = LanguageTranslator.getString("card.unknown", holder + " (" + cardNumber + ")");
            TimsLogger.warn("#DriverCardSaving.run# " + unknown);
            // Status 3 is a warning, and nothing is stored for a card whose number matches no
            // driver.
            return new FileReadResult(name, 3, unknown, unknown, title);
        }

        int days = 0;
        ArrayList<String> conflictDays = new ArrayList<>();
        try {
            File daysFile = File.createTempFile("jours_carte", ".txt", new File(Transport.savePath));
            // The baseline count is taken before any day is written, so the first day is compared
            // against the state before this file.
            int conflicts = openConflicts(driver);
            try (FileWriter fJour = new FileWriter(daysFile)) {
                for (byte[] record : dailyRecords(activity)) {
                    Vector<ActiviteConducteur> activities = activities(record, name);
                    // A record whose changes all give empty spans is skipped and is not counted in
                    // days.
                    if (activities.isEmpty()) continue;
                    String day = utcDay(Fonctions.bytesToInt(record, 4, 4));
                    GestionChevauchement gc = new GestionChevauchement(activities, driver, day, Fonctions.bytesToInt(record, 10, 2), fJour, name);
                    days++;
                    // A day not added is either the same as the stored one or a new open conflict.
                    if (!gc.activityAdded() && openConflicts(driver) > conflicts) {
                        conflictDays.add(day);
                        // Raising the baseline keeps the next day's comparison in step: a baseline
                        // of 2 becomes 3 once a day opens a conflict, so a later day is reported
                        // only if it opens a fourth.
                        conflicts++;
                    }
                }
            }
            Transport.bdd.loadJourFile(daysFile.getAbsolutePath());
            daysFile.delete();
        } catch (IOException ex) {
            TimsLogger.warn("#DriverCardSaving.run# " + name + " : " + ex);
            String bad = LanguageTranslator.getString("card.read.bad");
            return new FileReadResult(name, 0, bad, ex.getMessage(), title);
        }
        // This runs only after the day file has loaded, so a failed read leaves the card expiry
        // and last download unchanged.
        updateDriver(driver, expiry);
        Transport.bdd.fireDBChanged(new BddEvent(Jour.table, Constants.ACTION_TYPE.UPDATE));
        String read = LanguageTranslator.getString("card.read.days", String.valueOf(days));
        if (!conflictDays.isEmpty()) {
            String conflict = LanguageTranslator.getString("card.conflict", String.join(", ", conflictDays));
            return new FileReadResult(name, 3, read, conflict, title);
        }
        // Status 1 is a full success; status 3 above carries the read count and the list of days
        // that went to conflict.
        return new FileReadResult(name, 1, read, read, title);
    }

    /**
     * The data elementary files of the card file (id, type, length, data), by file id; the
     * signatures are left out.
     */
    private static HashMap<Integer, byte[]> readElementaryFiles(byte[] content) {
        HashMap<Integer, byte[]> efs = new HashMap<>();
        int x = 0;
        while (x < content.length) {
            // Each block has a 5-byte header: a 2-byte id, a type byte and a 2-byte length. With
            // fewer than 5 bytes left, the length is set to the whole content length, so the check
            // below always throws.
            int length = x + 5 > content.length ? content.length : Fonctions.bytesToInt(content, x + 3, 2);
            if (x + 5 + length > content.length) throw new IllegalArgumentException("elementary file past the end at " + x);
            // Only blocks whose type byte is 0 are kept, and a repeated id replaces the earlier
            // block.
            if (content[x + 2] == 0) efs.put(Fonctions.bytesToInt(content, x, 2), Arrays.copyOfRange(content, x + 5, x + 5 + length));
            x += 5 + length;
        }
        return efs;
    }

    /**
     * The daily records of the cyclic buffer of CardDriverActivity, oldest to newest.
     */
    private static ArrayList<byte[]> dailyRecords(byte[] activity) {
        ArrayList<byte[]> records = new ArrayList<>();
        // Record positions count from the byte after the 4-byte header and wrap modulo size.
        int size = activity.length - 4;
        int pos = Fonctions.bytesToInt(activity, 0, 2);
        int newest = Fonctions.bytesToInt(activity, 2, 2);
        int read = 0;
        while (size > 0 && pos < size) {
            // The record length sits 2 bytes into the record and may itself wrap. With size 100
            // and pos 99, it is read from buffer bytes 1 and 2.
            int length = cyclicInt(activity, size, pos + 2);
            // An empty or damaged record ends the buffer.
            if (length < 12 || read + length > size) break;
            byte[] record = new byte[length];
            // With size 100, pos 95 and length 12, this copies buffer bytes 95 to 99 and then 0 to
            // 6, each shifted by the 4 header bytes.
            for (int i = 0; i < length; i++) record[i] = activity[4 + (pos + i) % size];
            records.add(record);
            read += length;
            // The record at the newest position is the last one. If it is never met, the running
            // total read stops the loop, because every record adds at least 12 bytes.
            if (pos == newest) break;
            pos = (pos + length) % size;
        }
        return records;
    }

    private static int cyclicInt(byte[] activity, int size, int pos) {
        // Reads a big-endian 16-bit value, wrapping each byte index separately so that a value
        // split across the buffer end is still read correctly.
        return ((activity[4 + pos % size] & 0xFF) << 8) | (activity[4 + (pos + 1) % size] & 0xFF);
    }

    /**
     * The activities of a daily record: each change runs to the next change's minute, the last
     * to the end of the day.
     */
    private static Vector<ActiviteConducteur> activities(byte[] record, String sourceName) {
        Date day = ConversionTime.getDate(Fonctions.bytesToInt(record, 4, 4));
        ArrayList<ChangementActivite> changes = new ArrayList<>();
        // Change words start at byte 12, two bytes each; an odd trailing byte is ignored.
        for (int i = 12; i + 1 < record.length; i += 2) {
            changes.add(VuFileParser.getDetailActivite(Arrays.copyOfRange(record, i, i + 2), day, "C", sourceName));
        }
        Vector<ActiviteConducteur> activities = new Vector<>();
        for (int i = 0; i < changes.size(); i++) {
            ChangementActivite c = changes.get(i);
            int end = i + 1 < changes.size() ? changes.get(i + 1).getHeure() : 1440;
            // A span of zero length, such as two changes in the same minute, is dropped.
            if (end > c.getHeure()) {
                activities.add(new ActiviteConducteur(c.getTypeActivite(), c.getHeure(), end, c.getLecteur(), c.getConduite(), c.getCarte(), c.getSource(), c.getSourceName()));
            }
        }
        return activities;
    }

    /**
     * A Name (code page byte then 35 characters in that ISO-8859 part) at offset.
     */
    private static String name(byte[] data, int offset) {
        int codePage = data[offset] & 0xFF;
        // A code page byte of 0, or one naming an unsupported ISO-8859 part, falls back to
        // ISO-8859-1; a byte of 2 selects ISO-8859-2.
        Charset charset = codePage > 0 && Charset.isSupported("ISO-8859-" + codePage) ? Charset.forName("ISO-8859-" + codePage) : StandardCharsets.ISO_8859_1;
        return new String(data, offset + 1, 35, charset).trim();
    }

    private static String utcDay(int seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting in UTC keeps the day from shifting by the machine's local offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(ConversionTime.getDate(seconds));
    }

    private static int openConflicts(Conducteur driver) {
        try (PreparedStatement stm = Transport.bdd.getConnection().prepareStatement("SELECT COUNT(*) FROM t_conflit WHERE CLE_CONDUCTEUR = ? AND OUVERT = 1")) {
            stm.setInt(1, driver.getCleConducteur());
            ResultSet rs = stm.executeQuery();
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException ex) {
            TimsLogger.warn("#DriverCardSaving.openConflicts# " + ex);
            // On an SQL error the count is 0, which run compares like any other count.
            return 0;
        }
    }

    /**
     * The driver's card end date becomes the card's expiry, and the last download now.
     */
    private static void updateDriver(Conducteur driver, String expiry) {
        try (PreparedStatement stm = Transport.bdd.getConnection().prepareStatement("UPDATE t_conducteur SET DATE_FIN_VALIDITE_CARTE = ?, DERNIER_CHANGEMENT = NOW() WHERE CLE_CONDUCTEUR = ?")) {
            stm.setString(1, expiry);
            stm.setInt(2, driver.getCleConducteur());
            // A failure is only logged, and run still reports the card as read.
            stm.executeUpdate();
        } catch (SQLException ex) {
            TimsLogger.warn("#DriverCardSaving.updateDriver# " + ex);
        }
    }
}
