package DraleNix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** One output row (item): named values in the order they were set. */
public class OutputSink {
    private final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
    private final List<String> values = new ArrayList<String>();

    public void set(String name, String value) {
        Integer i = indexMap.get(name);
        if (i == null) {
            indexMap.put(name, values.size());
            values.add(value);
        } else {
            values.set(i, value);
        }
    }

    public String get(String name) {
        Integer i = indexMap.get(name);
        return i == null ? null : values.get(i);
    }

    public String getValue(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }
}
