package DraleNix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An item of a script: named attributes, each with one or more values. */
public class ScriptNode {
    private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

    public String getAttribute(String name) {
        List<String> v = values.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public void setAttribute(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            setValue(name, value);
        }
    }

    public void setValue(String name, String value) {
        List<String> v = new ArrayList<String>();
        v.add(value);
        values.put(name, v);
    }

    /** Adds the attributes of another item that this one does not have. */
    public void merge(ScriptNode other) {
        if (other != null) {
            for (Map.Entry<String, List<String>> e : other.values.entrySet()) {
                values.putIfAbsent(e.getKey(), new ArrayList<String>(e.getValue()));
            }
        }
    }

    public void addValue(String name, String value) {
        values.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
    }

    public java.util.Set<String> getAttributeNames() {
        return values.keySet();
    }
}
