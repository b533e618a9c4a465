package DraleNix;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** One appending log per file name: log(level, text) writes a time-stamped line. */
public class LogFactory {
    private static final Map<String, LogFactory> logs = new HashMap<String, LogFactory>();
    private final String file;

    private LogFactory(String file) {
        this.file = file;
    }

    public static synchronized LogFactory getLogger(String file) {
        return logs.computeIfAbsent(file, LogFactory::new);
    }

    public static LogFactory getLog(String file) {
        return getLogger(file);
    }

    public synchronized void log(int level, String text) {
        try (Writer w = new FileWriter(file, true)) {
            w.write(new Date() + "\t" + level + "\t" + text + System.lineSeparator());
        } catch (IOException ex) {
            // a log that cannot be written is skipped
        }
    }
}
