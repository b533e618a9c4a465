package DraleNix;

import java.util.LinkedHashMap;
import java.util.Map;

/** The session scripts run in; counts the requests it has seen by key. */
public class ScriptSession {
    private final Map<String, Integer> tracked = new LinkedHashMap<String, Integer>();

    public synchronized void track(String key) {
        tracked.merge(key, 1, Integer::sum);
    }

    public synchronized int getCount(String key) {
        return tracked.getOrDefault(key, 0);
    }
}
