/*
 * Decodes a block of 40-byte place records, each a 19-byte card number followed by a 21-byte place
 * record. `parse` splits the block into records in order and logs each one as it is built.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;

import transpo.system.TimsLogger;

public class VuPlaceDailyWorkPeriod {
	
	public static final int RECORD_SIZE = 40;

	private FullCardNumberAndGeneration card = null;
	private PlaceRecord place = null;
	
	public FullCardNumberAndGeneration getCard() {
		return card;
	}
	public void setCard(FullCardNumberAndGeneration card) {
		this.card = card;
	}
	public PlaceRecord getPlace() {
		return place;
	}
	public void setPlace(PlaceRecord place) {
		this.place = place;
	}
	
	public VuPlaceDailyWorkPeriod(byte[] toParse) {
		card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 0, 19));
		place = new PlaceRecord(Arrays.copyOfRange(toParse, 19, 40));
	}
	
	
	
    public static ArrayList<VuPlaceDailyWorkPeriod> parse(byte[] tmp) {
    	ArrayList<VuPlaceDailyWorkPeriod> toReturn = new ArrayList<VuPlaceDailyWorkPeriod>();

    	int start = 0;
    	
        while(start < tmp.length) {

			// `start` gives the slice's lower bound and then moves on by one record.
			VuPlaceDailyWorkPeriod toAdd = new VuPlaceDailyWorkPeriod(Arrays.copyOfRange(tmp, start,start += RECORD_SIZE));
			toReturn.add(toAdd);
			// Logs each record as soon as it is decoded.
			toAdd.print();
		}

		return toReturn;
    	
    }
    
    private void print() {
    	// Reads the card number and the place's GNSS time, latitude and longitude, so all of them
    	// must be present when a record is parsed.
    	TimsLogger.debug(card.getCardNumber().getCardNumber() + " " + ConversionTime.dateToString(place.getGnss().getTime(),"dd/MM/yyyy HH:mm") + " " + place.getGnss().getLatitude() + " " + place.getGnss().getLongitude());
    }

}
