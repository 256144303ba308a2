package transpo.system;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Times operations and logs how long they took (debug level).
 */
public class PerformanceScanner {

    public static final int PROCESS = 1;
    // Open operations of each thread, innermost last.
    private final ThreadLocal<Deque<Long>> starts = ThreadLocal.withInitial(ArrayDeque::new);

    public long startAbsoluteTime() {
        return System.currentTimeMillis();
    }

    /**
     * start comes from startAbsoluteTime; these calls do not touch the per-thread stack.
     */
    public void endAbsoluteTime(int kind, String label, long start) {
        log(kind, label + " : %s", start);
    }

    public void startOperation() {
        starts.get().push(System.currentTimeMillis());
    }

    public void endOperation(int kind, String label) {
        endOperation(kind, label, label + " : %s");
    }

    /**
     * Closes the last operation opened; format receives the elapsed time as its %s.
     */
    public void endOperation(int kind, String label, String format) {
        // poll takes the innermost open start. With none open, the elapsed time logs as 0 ms.
        Long start = starts.get().poll();
        log(kind, format, start == null ? System.currentTimeMillis() : start);
    }

    private void log(int kind, String format, long start) {
        // Printed only when Transport.debug is above 0.
        TimsLogger.debug("#PerformanceScanner# " + kind + " " + String.format(format, (System.currentTimeMillis() - start) + " ms"));
    }
}
