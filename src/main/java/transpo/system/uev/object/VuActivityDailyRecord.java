package transpo.system.uev.object;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity changes of a day, in record order (2 bytes each).
 */
public class VuActivityDailyRecord extends ArrayList<ActivityChangeInfo> {

    public VuActivityDailyRecord(byte[] toParse) {
        // Takes whole 2-byte pairs only, so an odd trailing byte is ignored and empty input gives
        // an empty list.
        for (int start = 0; start + 2 <= toParse.length; start += 2)
            add(new ActivityChangeInfo(Arrays.copyOfRange(toParse, start, start + 2)));
    }
}
