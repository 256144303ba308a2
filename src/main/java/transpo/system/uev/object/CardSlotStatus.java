package transpo.system.uev.object;

/**
 * Card types in the slots (1 byte 'ccccdddd': co-driver slot, driver slot).
 */
public class CardSlotStatus {

    private final int driverSlot;
    private final int codriverSlot;

    public CardSlotStatus(byte[] toParse) {
        // The low nibble is the driver slot, so both values always fall in 0 to 15.
        driverSlot = toParse[0] & 0x0F;
        // The mask after the shift is needed because the byte sign-extends: 0xF3 would give -1
        // without it and 15 with it.
        codriverSlot = (toParse[0] >> 4) & 0x0F;
    }

    public int getDriverSlot() { return driverSlot; }
    public int getCodriverSlot() { return codriverSlot; }
}
