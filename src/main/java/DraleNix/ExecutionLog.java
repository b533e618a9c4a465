package DraleNix;

/** Log of a script run: level (0 = error), script id, message. */
public interface ExecutionLog {
    void log(int level, String id, String message);
}
