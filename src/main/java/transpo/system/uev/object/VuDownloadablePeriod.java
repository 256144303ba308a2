package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * The period the unit holds data for (8 bytes): min and max downloadable time.
 */
public class VuDownloadablePeriod {

    private final Date minTime;
    private final Date maxTime;

    /**
     * Two 4-byte times with the minimum first; their order is not checked here.
     */
    public VuDownloadablePeriod(byte[] toParse) {
        minTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
        maxTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 4, 4));
    }

    public Date getMinTime() { return minTime; }
    public Date getMaxTime() { return maxTime; }
}
