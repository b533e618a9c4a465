package DraleNix;

import java.util.Properties;
import java.util.TreeSet;

public class PropertyUtil {
    public static PropertyIterator iterator(Properties p) {
        return new PropertyIterator(new TreeSet<>(p.stringPropertyNames()).iterator());
    }

    public static String getProperty(Properties p, Object key) {
        return p.getProperty(String.valueOf(key));
    }

    public static java.io.BufferedReader openReader(java.io.InputStream in, String encoding) throws java.io.UnsupportedEncodingException {
        return new java.io.BufferedReader(new java.io.InputStreamReader(in, encoding));
    }

    public static void waitOn(Object monitor, long millis) {
        try {
            monitor.wait(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
