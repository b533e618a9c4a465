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
}
