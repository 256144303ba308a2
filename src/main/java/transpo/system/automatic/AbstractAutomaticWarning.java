package transpo.system.automatic;

import java.io.File;
import java.util.ArrayList;

/**
 * An automatic warning: execute() sets the text to mail (null when there is nothing to say) and
 * the files to attach.
 */
public abstract class AbstractAutomaticWarning {

    protected String warnContent = null;
    /**
     * Starts as an empty list rather than null, so a warning with nothing to attach needs no
     * setup.
     */
    protected ArrayList<File> attachment = new ArrayList<>();

    public abstract void execute();

    public String getWarnContent() {
        return warnContent;
    }

    public ArrayList<File> getAttachment() {
        return attachment;
    }
}
