package transpo.system.uev.object;

import transpo.system.util.Fonctions;

/**
 * One activity change (2 bytes 'scpaattttttttttt'): slot (0 driver, 1 co-driver), driving status
 * (0 single, 1 crew), card status (0 inserted, 1 not inserted), activity (00 break/rest,
 * 01 availability, 10 work, 11 driving) and minute of the day.
 */
public class ActivityChangeInfo {

    private final int slot;
    private final int drivingStatus;
    private final int cardStatus;
    private final int activity;
    private final int minut;

    public ActivityChangeInfo(byte[] toParse) {
        int word = Fonctions.bytesToInt(toParse, 0, 2);
        // Bits 15 to 11 hold slot, driving status, card status and activity; the low 11 bits hold
        // the minute (0 to 2047).
        slot = word >> 15;
        drivingStatus = (word >> 14) & 1;
        cardStatus = (word >> 13) & 1;
        activity = (word >> 11) & 3;
        minut = word & 0x7FF;
    }

    public int getSlot() { return slot; }
    public int getDrivingStatus() { return drivingStatus; }
    public int getCardStatus() { return cardStatus; }
    public int getMinut() { return minut; }

    /** Activity id as VuFileParser.getActivite maps it: 1 driving, 2 work, 3 availability, 4 break/rest. */
    public int getTimsActivityId() {
        // Reverses the 2-bit code: 3 (driving) gives 1 and 0 (break/rest) gives 4; 0x183C is
        // driving at minute 60.
        return 4 - activity;
    }
}
