package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * A fault (101 bytes): type (1), purpose (1), begin (4), end (4), cards in the driver and
 * co-driver slots at begin and at end (4 x 19), manufacturer data (15).
 */
public class VuFaultRecord {

    public static final int RECORD_SIZE = 101;

    private final int type;
    private final int purpose;
    private final Date begin;
    private final Date end;
    private final FullCardNumberAndGeneration driverCard;
    private final FullCardNumberAndGeneration codriverCard;
    private final FullCardNumberAndGeneration driverCardEnd;
    private final FullCardNumberAndGeneration codriverCardEnd;

    public VuFaultRecord(byte[] toParse) {
        type = Fonctions.bytesToInt(toParse, 0, 1);
        purpose = Fonctions.bytesToInt(toParse, 1, 1);
        begin = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 2, 4));
        end = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 6, 4));
        driverCard = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 10, 29));
        codriverCard = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 29, 48));
        driverCardEnd = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 48, 67));
        codriverCardEnd = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 67, 86));
    }

    public static ArrayList<VuFaultRecord> parse(byte[] toParse) {
        ArrayList<VuFaultRecord> toReturn = new ArrayList<VuFaultRecord>();
        for (int start = 0; start < toParse.length; start += RECORD_SIZE)
            toReturn.add(new VuFaultRecord(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE)));
        return toReturn;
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
