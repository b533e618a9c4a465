package DraleNix;

import java.util.concurrent.atomic.AtomicLong;

public final class ProgressMonitor {
    private ProgressMonitor() {
    }

    public static boolean isRunning(Object monitor) {
        return !(monitor instanceof Thread) || !((Thread) monitor).isInterrupted();
    }

    public static void advance(Object monitor, long count) {
        if (monitor instanceof AtomicLong) {
            ((AtomicLong) monitor).addAndGet(count);
        }
    }
}
