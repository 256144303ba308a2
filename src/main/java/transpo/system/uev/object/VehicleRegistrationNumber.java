package transpo.system.uev.object;

import java.nio.charset.StandardCharsets;

/**
 * A registration number (14 bytes): code page (1), then the number (13 characters).
 */
public class VehicleRegistrationNumber {

    private final String number;

    public VehicleRegistrationNumber(byte[] toParse) {
        // Byte 0, the code page, is skipped, and the 13 characters are always decoded as
        // ISO-8859-1 and trimmed.
        number = new String(toParse, 1, 13, StandardCharsets.ISO_8859_1).trim();
    }

    public String getNumber() { return number; }

    @Override
    public String toString() {
        return number;
    }
}
