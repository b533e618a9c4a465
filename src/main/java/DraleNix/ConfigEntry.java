package DraleNix;

public class ConfigEntry {
    private String name = "";
    private String value = "";
    private String rawValue = "";
    private boolean query;
    private int index = -1;

    public ConfigEntry(String entry) {
        if (entry == null) {
            entry = "";
        }
        int eq = entry.indexOf('=');
        if (eq < 0) {
            query = true;
            name = entry.trim();
        } else {
            name = entry.substring(0, eq).trim();
            rawValue = entry.substring(eq + 1);
            value = rawValue.trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
        }
        int b = name.indexOf('[');
        if (b >= 0) {
            int e = name.indexOf(']', b);
            try {
                index = Integer.parseInt(name.substring(b + 1, e < 0 ? name.length() : e).trim());
            } catch (NumberFormatException ex) {
                index = -1;
            }
            name = name.substring(0, b);
        }
    }

    public boolean matches(String s) {
        return name.equalsIgnoreCase(s);
    }

    public boolean isNamed(String s) {
        return matches(s);
    }

    public boolean isGet() {
        return query;
    }

    public boolean isQuery() {
        return query;
    }

    public boolean isRead() {
        return query;
    }

    public boolean isEmpty() {
        return query;
    }

    public boolean getBoolean() {
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1") || value.equalsIgnoreCase("on");
    }

    public int getInt() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            throw new RfcException(-1, "Invalid integer value: " + value);
        }
    }

    public String getString() {
        return value;
    }

    public String getValue() {
        return value;
    }

    public String getRawString() {
        return rawValue;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return query ? name : name + "=" + rawValue;
    }

    public boolean isName(String s) {
        return matches(s);
    }

    public boolean hasName(String s) {
        return matches(s);
    }

    public boolean isGetRequest() {
        return isGet();
    }

    public boolean getBooleanValue() {
        return getBoolean();
    }
}
