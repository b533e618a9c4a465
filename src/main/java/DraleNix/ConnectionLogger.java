package DraleNix;

import java.util.ArrayList;
import java.util.List;

public class ConnectionLogger {
    private final int verbosity;
    private final List<String> lines = new ArrayList<String>();

    public ConnectionLogger(int verbosity) {
        this.verbosity = verbosity;
    }

    public void log(int level, String prefix, String message, String[] args, String category, String subCategory) {
        if (level > verbosity) {
            return;
        }
        String text = args == null || message == null ? message : StringUtil.format(message, (Object[]) args);
        synchronized (lines) {
            lines.add((prefix == null ? "" : prefix) + text);
        }
    }

    public void log(int level, String prefix, String message, String category, String subCategory) {
        log(level, prefix, message, null, category, subCategory);
    }

    public void log(int level, String prefix, String message, String[] args) {
        log(level, prefix, message, args, null, null);
    }

    public void trace(int level, String prefix, String message) {
        log(level, prefix, message, null, null, null);
    }

    public void logMessage(int level, String stage, String text) {
        log(level, "[" + stage + "] ", text, null, null, null);
    }
}
