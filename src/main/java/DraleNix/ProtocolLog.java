package DraleNix;

/** The log of the remoting server: level (0 = error), connection id, message. */
public interface ProtocolLog {
    void log(int level, int connectionId, String message);
}
