/*
 * Decodes a block of fixed 56-byte GNSS records. Each record is a 4-byte time, two 19-byte card
 * numbers for driver and co-driver, and a 14-byte place. `parse` cuts the block into records and
 * builds one `VuGNSS` from each.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuGNSS {
	public static final int RECORD_SIZE = 56;

	private Date time = null;
	private FullCardNumberAndGeneration driver = null;
	private FullCardNumberAndGeneration codriver = null; 
	private GNSSPlace place = null;
	
	public VuGNSS(byte[] toParse) {
		time = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		driver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 4, 4+19));
		codriver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 4+19, 4+19+19));
		place = new GNSSPlace(Arrays.copyOfRange(toParse, 4+19+19, 4+19+19+14));
	}
	
	public static ArrayList<VuGNSS> parse(byte[] tmp) {
		ArrayList<VuGNSS> toReturn = new ArrayList<VuGNSS>();
		
        int start = 0;

        while(start < tmp.length) {
			// `start` is read as the lower bound before `+=` advances it to the next record. A
			// shorter trailing piece is zero-padded by `copyOfRange` rather than rejected, and an
			// empty block yields an empty list.
			toReturn.add(new VuGNSS(Arrays.copyOfRange(tmp, start, start += RECORD_SIZE)));
				
		}
    
		return toReturn;
	}

}
