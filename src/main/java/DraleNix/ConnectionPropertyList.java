package DraleNix;

import java.sql.DriverPropertyInfo;
import java.util.Map;

/**
 * The driver's connection properties, fourteen strings each: display name, description, type, allowed values,
 * default, category, required, "", "false", flags, name, order, category order, dependency.
 */
public class ConnectionPropertyList {
    private static final int FIELDS = 14;
    private final String[] records;

    public ConnectionPropertyList(String[] records) {
        this.records = records;
    }

    public int size() {
        return records.length / FIELDS;
    }

    /** The documented default of a property (null when it has none). */
    public String getDefault(String name) {
        for (int at = 0; at < records.length; at += FIELDS) {
            if (records[at + 10].equalsIgnoreCase(name) && !records[at + 4].isEmpty()) {
                return records[at + 4];
            }
        }
        return null;
    }

    /** One DriverPropertyInfo per property, with the value given in values (by name, any case) or the default. */
    public DriverPropertyInfo[] toPropertyInfo(Map<String, String> values) {
        DriverPropertyInfo[] info = new DriverPropertyInfo[size()];
        for (int i = 0; i < info.length; i++) {
            int at = i * FIELDS;
            String name = records[at + 10];
            String value = values.get(name);
            info[i] = new DriverPropertyInfo(name, value != null ? value : records[at + 4]);
            info[i].description = records[at + 1];
            info[i].choices = records[at + 3].isEmpty() ? null : records[at + 3].split(",");
            info[i].required = "true".equalsIgnoreCase(records[at + 6]);
        }
        return info;
    }
}
