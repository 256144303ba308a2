/*
 * Decodes a block of 32-byte overspeeding event records. Each record holds a type byte and a
 * purpose byte, 4-byte begin and end times, one byte each for maximum and average speed, a 19-byte
 * card number and a similar-events count byte. Two events are equal when their begin time and type
 * match, whatever their speeds or card. `hashCode` uses the same two fields, so hashed collections
 * keep one event per begin and type.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class VuOverSpeedingEvent {
	
	public static final int RECORD_SIZE = 32;
	
	private int type = 0;
	private int purpose = 0;
	private Date begin = null;
	private Date end = null;
	private int maxSpeed = 0;
	private int averageSpeed = 0;
	private FullCardNumberAndGeneration card = null;
	private int similarEvent = 0;
	
	@Override
	public boolean equals(Object obj) {
		// The null test is covered by `instanceof`, which is already false for null.
		if(obj == null || !(obj instanceof VuOverSpeedingEvent))
			return false;

		// Dereferences this event's `begin`, so comparison requires a begin date on the receiver.
		if(this.begin.equals(((VuOverSpeedingEvent)obj).getBegin()) &&
				this.type == ((VuOverSpeedingEvent)obj).getType()) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same fields `equals` compares: for a begin hash h and type 2 the result is
		// 31h + 2.
		return begin.hashCode() * 31 + type;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPurpose() {
		return purpose;
	}
	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}
	public Date getBegin() {
		return begin;
	}
	public void setBegin(Date begin) {
		this.begin = begin;
	}
	public Date getEnd() {
		return end;
	}
	public void setEnd(Date end) {
		this.end = end;
	}
	public int getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public int getAverageSpeed() {
		return averageSpeed;
	}
	public void setAverageSpeed(int averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	public FullCardNumberAndGeneration getCard() {
		return card;
	}
	public void setCard(FullCardNumberAndGeneration card) {
		this.card = card;
	}
	public int getSimilarEvent() {
		return similarEvent;
	}
	public void setSimilarEvent(int similarEvent) {
		this.similarEvent = similarEvent;
	}
	
	/**
	 * Offsets: 0 type, 1 purpose, 2 begin, 6 end, 10 max, 11 average, 12 card (19 bytes), 31
	 * similar-events count, filling exactly `RECORD_SIZE`.
	 */
	public VuOverSpeedingEvent(byte[] toParse) {
		type = Fonctions.bytesToInt(toParse, 0, 1);
		purpose = Fonctions.bytesToInt(toParse, 1, 1);
		begin = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 2, 4));
		end = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 6, 4));
		maxSpeed = Fonctions.bytesToInt(toParse, 10, 1);
		averageSpeed = Fonctions.bytesToInt(toParse, 11, 1);
		card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 12, 12+19));
		similarEvent = Fonctions.bytesToInt(toParse, 12+19, 1);
		// Logged at verbose level for each record decoded.
		TimsLogger.verbose("#VuOs# " + type + " " + purpose + " " + begin + " max=" + maxSpeed);
	}
	
	public static ArrayList<VuOverSpeedingEvent> parse(byte[] toParse) {
        ArrayList<VuOverSpeedingEvent> toReturn = new ArrayList<VuOverSpeedingEvent>();

        int start = 0;
        
        while(start < toParse.length) {

			// Advances `start` after it serves as the lower bound; a short tail is zero-padded to
			// 32 bytes by `copyOfRange`.
			toReturn.add(new VuOverSpeedingEvent(Arrays.copyOfRange(toParse, start, start += RECORD_SIZE)));
		}
        
        return toReturn;
	}
	
}
