/*
 * Holds the parsed parts of an events-and-faults download as plain mutable fields: fault and event
 * records, the overspeeding control data and events, time adjustments with and without GNSS, and
 * the signature. Nothing here parses or checks anything; each field is filled through its setter
 * and stays null until then.
 */
package transpo.system.uev.object;

import java.util.ArrayList;

/**
 * The events and faults file of a second-generation download.
 */
public class EventInfo {

    /**
     * Fault records of the kind VuFaultRecord.parse builds from 101-byte chunks; the getter hands
     * out this same list, not a copy, so a caller's changes are seen here.
     */
    private ArrayList<VuFaultRecord> vuFaults;
    /**
     * Event records of the kind VuEventRecord.parse builds, one per 102-byte chunk, kept in input
     * order.
     */
    private ArrayList<VuEventRecord> vuEvents;
    private VuOverSpeedingControl vuOverSpeedingControl;
    private ArrayList<VuOverSpeedingEvent> vuOverSpeeding;
    private ArrayList<VuTimeAdjustement> vuTimeAdjustements;
    private ArrayList<VuTimeAdjustementGNSS> vuTimeAdjustementGNSS;
    private String signature;

    public ArrayList<VuFaultRecord> getVuFaults() { return vuFaults; }
    public void setVuFaults(ArrayList<VuFaultRecord> vuFaults) { this.vuFaults = vuFaults; }
    public ArrayList<VuEventRecord> getVuEvents() { return vuEvents; }
    public void setVuEvents(ArrayList<VuEventRecord> vuEvents) { this.vuEvents = vuEvents; }
    public VuOverSpeedingControl getVuOverSpeedingControl() { return vuOverSpeedingControl; }
    public void setVuOverSpeedingControl(VuOverSpeedingControl vuOverSpeedingControl) { this.vuOverSpeedingControl = vuOverSpeedingControl; }
    public ArrayList<VuOverSpeedingEvent> getVuOverSpeeding() { return vuOverSpeeding; }
    public void setVuOverSpeeding(ArrayList<VuOverSpeedingEvent> vuOverSpeeding) { this.vuOverSpeeding = vuOverSpeeding; }
    public ArrayList<VuTimeAdjustement> getVuTimeAdjustements() { return vuTimeAdjustements; }
    public void setVuTimeAdjustements(ArrayList<VuTimeAdjustement> vuTimeAdjustements) { this.vuTimeAdjustements = vuTimeAdjustements; }
    public ArrayList<VuTimeAdjustementGNSS> getVuTimeAdjustementGNSS() { return vuTimeAdjustementGNSS; }
    public void setVuTimeAdjustementGNSS(ArrayList<VuTimeAdjustementGNSS> vuTimeAdjustementGNSS) { this.vuTimeAdjustementGNSS = vuTimeAdjustementGNSS; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
}
