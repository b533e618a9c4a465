package DraleNix;

import java.util.Map;
import java.util.TreeMap;

/** Parses "Name=Value;Name2='a;b';..." connection strings into properties looked up in any case. */
public class ConnectionSettings {
    private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ConnectionSettings parseConnectionString(String text) {
        int i = 0;
        int n = text == null ? 0 : text.length();
        while (i < n) {
            int eq = text.indexOf('=', i);
            int semi = text.indexOf(';', i);
            if (eq < 0 || (semi >= 0 && semi < eq)) {
                i = semi < 0 ? n : semi + 1;
                continue;
            }
            String name = text.substring(i, eq).trim();
            int j = eq + 1;
            while (j < n && Character.isWhitespace(text.charAt(j))) j++;
            StringBuilder value = new StringBuilder();
            if (j < n && (text.charAt(j) == '"' || text.charAt(j) == '\'')) {
                char quote = text.charAt(j++);
                while (j < n) {
                    char c = text.charAt(j++);
                    if (c == quote) {
                        if (j < n && text.charAt(j) == quote) {
                            j++;
                        } else {
                            break;
                        }
                    }
                    value.append(c);
                }
                int end = text.indexOf(';', j);
                i = end < 0 ? n : end + 1;
            } else {
                int end = text.indexOf(';', j);
                value.append(text, j, end < 0 ? n : end);
                i = end < 0 ? n : end + 1;
                value = new StringBuilder(value.toString().trim());
            }
            if (!name.isEmpty()) set(name, value.toString());
        }
        return this;
    }

    public void set(String name, String value) {
        values.put(name, value);
        if ("UseFIPSCompliantAPI".equalsIgnoreCase(name) && "true".equalsIgnoreCase(value)) {
            BaseDigest.useFips = true;
        }
    }

    public String get(String name) {
        return values.get(name);
    }

    public Map<String, String> asMap() {
        return values;
    }
}
