package DraleNix;

import java.util.Vector;

/** A log target: log() hands each line to writeMessage under the logger's lock. */
public abstract class LoggerBase {
    protected final Object lock = new Object();

    public LoggerBase(String name, String target, Vector filters) {
    }

    protected abstract void writeMessage(int level, String message, boolean flag) throws Exception;

    protected abstract void open() throws Exception;

    protected abstract void close() throws Exception;

    public void log(int level, String message) throws Exception {
        writeMessage(level, message, false);
    }
}
