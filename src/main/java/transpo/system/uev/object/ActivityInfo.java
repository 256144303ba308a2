/*
 * Holds one decoded day of unit activity: the date, the midnight odometer value, card insertions,
 * activity changes, places, GNSS positions, specific conditions and the signature. Every field
 * starts null or zero and is filled through setters. `print` writes one debug line summarising the
 * day, counting each null collection as zero entries.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Date;

import transpo.system.TimsLogger;

public class ActivityInfo implements VuDataFile {
	
	private Date day = null;
	private int odometerValueMidnight = 0;
	private ArrayList<VuCardRecord> vuCardRecords = null;
	/**
	 * Iterated as `ActivityChangeInfo` entries and counted with `size`, both in `print`.
	 */
	private VuActivityDailyRecord activities = null;
	private ArrayList<VuPlaceDailyWorkPeriod> places = null;
	private ArrayList<VuGNSS> gnss = null;
	private ArrayList<VuSpecificCondition> specificConditions = null;
	private String signature = null;
	
	public Date getDay() {
		return day;
	}
	public void setDay(Date day) {
		this.day = day;
	}
	public int getOdometerValueMidnight() {
		return odometerValueMidnight;
	}
	public void setOdometerValueMidnight(int odometerValueMidnight) {
		this.odometerValueMidnight = odometerValueMidnight;
	}
	public ArrayList<VuCardRecord> getVuCardRecords() {
		return vuCardRecords;
	}
	public void setVuCardRecords(ArrayList<VuCardRecord> vuCardRecords) {
		this.vuCardRecords = vuCardRecords;
	}
	public VuActivityDailyRecord getActivities() {
		return activities;
	}
	public void setActivities(VuActivityDailyRecord activities) {
		this.activities = activities;
	}
	public ArrayList<VuPlaceDailyWorkPeriod> getPlaces() {
		return places;
	}
	public void setPlaces(ArrayList<VuPlaceDailyWorkPeriod> places) {
		this.places = places;
	}
	public ArrayList<VuGNSS> getGnss() {
		return gnss;
	}
	public void setGnss(ArrayList<VuGNSS> gnss) {
		this.gnss = gnss;
	}
	public ArrayList<VuSpecificCondition> getSpecificConditions() {
		return specificConditions;
	}
	public void setSpecificConditions(
			ArrayList<VuSpecificCondition> specificConditions) {
		this.specificConditions = specificConditions;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	
	@Override
	public void print() {

		String cardDetail = "";
		String actDetail = "";

		// Each change is written as "(minute/activity id)", e.g. "(480/2)" for a change at minute
		// 480.
		if(activities != null) {
			for(ActivityChangeInfo activityChangeInfo : activities) {
				actDetail += "(" + activityChangeInfo.getMinut() + "/" +activityChangeInfo.getTimsActivityId() + ")";

			}
		}
		// Each card record is shown as insertion and withdrawal times in "dd/MM/yy HH:mm" form,
		// followed by the card, with entries separated by " -- ".
		if(vuCardRecords != null) {
			for(VuCardRecord cardRecord : vuCardRecords) {
				cardDetail += ConversionTime.dateToString(cardRecord.getInsertion(),"dd/MM/yy HH:mm") + " " +
						ConversionTime.dateToString(cardRecord.getWithdraw(),"dd/MM/yy HH:mm") + " " + 
						cardRecord.getCard().toString() + " -- ";
			}
		}
		// A null collection is printed as "0" instead of calling `size`, so a partly filled day
		// can still be logged.
		TimsLogger.debug("#ActivityInfo# " + ConversionTime.dateToStringFr(day) + " " + odometerValueMidnight + " " +
				((vuCardRecords == null)?"0":vuCardRecords.size()) + " cards [" + cardDetail + "], " +
				((places == null)?"0":places.size()) + " places, " +
				((gnss == null)?"0":gnss.size()) + " GNSS, " +
				((specificConditions == null)?"0":specificConditions.size()) + " specific, " +
				((activities == null)?"0":activities.size()) + " activities : " + actDetail);
	}
}
