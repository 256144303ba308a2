package transpo.system.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers shared by the program.
 */
public class Fonctions {

    /**
     * True when the new value differs from the old one, nulls included.
     */
    public static boolean fieldChange(String newValue, String oldValue) {
        return newValue == null ? oldValue != null : !newValue.equals(oldValue);
    }

    public static GridBagConstraints getGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int fill, int anchor, Insets insets) {
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, 0, 0);
    }

    /**
     * Unsigned big-endian value of a whole byte array.
     */
    public static int bytesToInt(byte[] bytes) {
        return bytesToInt(bytes, 0, bytes.length);
    }

    /**
     * Unsigned big-endian value of length bytes (1 to 4) from offset.
     */
    public static int bytesToInt(byte[] bytes, int offset, int length) {
        int value = 0;
        for (int i = offset; i < offset + length; i++) value = (value << 8) | (bytes[i] & 0xFF);
        return value;
    }

    /**
     * First day of the month before the date's (null: now), at midnight.
     */
    public static Date getFirstDayOfPreviousMonth(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Last day of the month before the date's (null: now), at midnight.
     */
    public static Date getLastDayOfPreviousMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getFirstDayOfPreviousMonth(date));
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /**
     * Hex dump of the bytes followed by their printable text ('.' for the others), for debug lines.
     */
    public static String parseHexAscii(byte[] bytes) {
        StringBuilder hex = new StringBuilder(), text = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b));
            text.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
        }
        return hex + "[" + text + "]";
    }

    private static final String[] VU_RECORD_TYPES = {"", "ActivityChangeInfo", "CardSlotStatus", "CurrentDateTime",
            "MemberStateCertificate", "OdometerValueMidnight", "DateOfDayDownloaded", "SensorPaired", "Signature",
            "SpecificConditionRecord", "VehicleIdentificationNumber", "VehicleRegistrationNumber", "VuCalibrationRecord",
            "VuCardIWRecord", "VuCardRecord", "VuCertificate", "VuCompanyLockRecord", "VuControlActivityRecord",
            "VuDetailedSpeedBlock", "VuDownloadablePeriod", "VuDownloadActivityData", "VuEventRecord", "VuGNSSCDRecord",
            "VuITSConsentRecord", "VuFaultRecord", "VuIdentification", "VuOverSpeedingControlData",
            "VuOverSpeedingEventRecord", "VuPlaceDailyWorkPeriodRecord", "VuTimeAdjustmentGNSSRecord",
            "VuTimeAdjustmentRecord", "VuPowerSupplyInterruptionRecord", "SensorPairedRecord",
            "SensorExternalGNSSCoupledRecord"};

    /**
     * Name of a vehicle-unit record type (as VuFileParser's RT_ constants), "unknown N" otherwise.
     */
    public static String getVuRecordTypeLibelle(int recordType) {
        return recordType > 0 && recordType < VU_RECORD_TYPES.length ? VU_RECORD_TYPES[recordType] : "unknown " + recordType;
    }
}
