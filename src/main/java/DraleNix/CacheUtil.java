package DraleNix;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CacheUtil {
    private CacheUtil() {
    }

    public static String toKey(String name) {
        return name == null ? "" : name.toLowerCase();
    }

    public static <K, V> Map<K, V> copy(Map<K, V> source) {
        synchronized (source) {
            return Collections.synchronizedMap(new LinkedHashMap<K, V>(source));
        }
    }
}
