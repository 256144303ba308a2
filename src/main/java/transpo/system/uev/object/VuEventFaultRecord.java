/*
 * Decodes the first 86 bytes common to event and fault records: type, purpose, begin and end times
 * and the four slot cards. The constructor is protected, so only subclasses and this package
 * create it; VuEventRecord and VuFaultRecord pass their whole record and read their own tail after
 * the shared part.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * What an event and a fault record share: type (1), purpose (1), begin (4), end (4), cards in
 * the driver and co-driver slots at begin and at end (4 x 19).
 */
public class VuEventFaultRecord {

    private final int type;
    private final int purpose;
    private final Date begin;
    private final Date end;
    private final FullCardNumberAndGeneration driverCard;
    private final FullCardNumberAndGeneration codriverCard;
    private final FullCardNumberAndGeneration driverCardEnd;
    private final FullCardNumberAndGeneration codriverCardEnd;

    protected VuEventFaultRecord(byte[] toParse) {
        type = Fonctions.bytesToInt(toParse, 0, 1);
        purpose = Fonctions.bytesToInt(toParse, 1, 1);
        begin = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 2, 4));
        end = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 6, 4));
        // Each card is a 19-byte block: driver at begin 10 to 28, co-driver at begin 29 to 47,
        // driver at end 48 to 66, co-driver at end 67 to 85.
        driverCard = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 10, 29));
        codriverCard = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 29, 48));
        driverCardEnd = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 48, 67));
        codriverCardEnd = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 67, 86));
    }

    public int getType() { return type; }
    public int getPurpose() { return purpose; }
    public Date getBegin() { return begin; }
    public Date getEnd() { return end; }
    public FullCardNumberAndGeneration getDriverCard() { return driverCard; }
    public FullCardNumberAndGeneration getCodriverCard() { return codriverCard; }
    public FullCardNumberAndGeneration getDriverCardEnd() { return driverCardEnd; }
    public FullCardNumberAndGeneration getCodriverCardEnd() { return codriverCardEnd; }
}
