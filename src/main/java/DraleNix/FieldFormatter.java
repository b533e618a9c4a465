package DraleNix;

import java.util.Hashtable;

public final class FieldFormatter {
    private FieldFormatter() {
    }

    public static Hashtable parseFields(String text) {
        Hashtable<String, String> fields = new Hashtable<String, String>();
        for (String part : StringUtil.split(text, true, ';')) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return fields;
    }
}
