/*
 * Groups the parsed parts of one download: file name, identification, day-by-day activities,
 * events, speed and technical data. Parts are set independently and stay null until set, except
 * the activity list, which starts empty and grows only through addActivityInfo.
 */
package transpo.system.uev.object;

import java.util.ArrayList;

/**
 * A parsed second-generation vehicle-unit download: identification, one ActivityInfo per
 * downloaded day, events and faults, detailed speed, technical data.
 */
public class VuFile {

    private String fileName;
    private IdentificationInfo identification;
    private final ArrayList<ActivityInfo> activities = new ArrayList<ActivityInfo>();
    private EventInfo event;
    private SpeedInfo speed;
    private TechnicalInfo technical;

    public void addActivityInfo(ActivityInfo activityInfo) {
        activities.add(activityInfo);
    }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public IdentificationInfo getIdentification() { return identification; }
    public void setIdentification(IdentificationInfo identification) { this.identification = identification; }
    /**
     * Returns the live list, so additions by a caller show up here as well; days keep the order in
     * which they were added.
     */
    public ArrayList<ActivityInfo> getActivities() { return activities; }
    public EventInfo getEvent() { return event; }
    public void setEvent(EventInfo event) { this.event = event; }
    public SpeedInfo getSpeed() { return speed; }
    public void setSpeed(SpeedInfo speed) { this.speed = speed; }
    public TechnicalInfo getTechnical() { return technical; }
    public void setTechnical(TechnicalInfo technical) { this.technical = technical; }
}
