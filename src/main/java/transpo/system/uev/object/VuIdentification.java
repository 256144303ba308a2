/*
 * Decodes the unit identification block at fixed offsets into name, part number, serial number,
 * software version, manufacturing date, approval number and generation; address, installation date
 * and ability are skipped.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * The unit's identification: manufacturer name (36) and address (36), part number (16), serial
 * number (8), software version (4) and installation date (4), manufacturing date (4), approval
 * number (16), generation (1), ability (1).
 */
public class VuIdentification {

    private final String manufacturerName;
    private final String partNumber;
    private final long serialNumber;
    private final String softwareVersion;
    private final Date manufacturingDate;
    private final String approvalNumber;
    private final int generation;

    public VuIdentification(byte[] toParse) {
        // The name block is bytes 0 to 35 with a code page first, so the 35 text bytes from offset
        // 1 are read.
        manufacturerName = new String(toParse, 1, 35, StandardCharsets.ISO_8859_1).trim();
        partNumber = new String(toParse, 72, 16, StandardCharsets.ISO_8859_1).trim();
        // Only the first 4 of the 8 serial bytes are read, and toUnsignedLong keeps large values
        // positive, so an int of -1 becomes 4294967295.
        serialNumber = Integer.toUnsignedLong(Fonctions.bytesToInt(toParse, 88, 4));
        softwareVersion = new String(toParse, 96, 4, StandardCharsets.ISO_8859_1).trim();
        // Offset 104 skips the 4-byte installation date at 100 that follows the software version.
        manufacturingDate = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 104, 4));
        approvalNumber = new String(toParse, 108, 16, StandardCharsets.ISO_8859_1).trim();
        generation = Fonctions.bytesToInt(toParse, 124, 1);
    }

    public String getManufacturerName() { return manufacturerName; }
    public String getPartNumber() { return partNumber; }
    public long getSerialNumber() { return serialNumber; }
    public String getSoftwareVersion() { return softwareVersion; }
    public Date getManufacturingDate() { return manufacturingDate; }
    public String getApprovalNumber() { return approvalNumber; }
    public int getGeneration() { return generation; }
}
