package DraleNix;

/** The driver's log of a task's messages. */
public class Logger {
    public static void log(String message, boolean verbose) {
        java.util.logging.Logger.getLogger("DraleNix").log(verbose ? java.util.logging.Level.FINE : java.util.logging.Level.WARNING, message);
    }
}
