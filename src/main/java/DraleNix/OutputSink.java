package DraleNix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * One output row (item): named values in the order they were set. Names are found in any case; setting Name# adds
 * one more value to Name. A row read from SAP may instead hold a value vector read through its key map.
 */
public class OutputSink {
    private final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
    private final List<String> values = new ArrayList<String>();
    private final Map<String, String> names = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, List<String>> multi = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    private boolean enabled = true;
    private boolean iterative;
    private boolean indexed;
    private HashMap keyMap = new HashMap();
    private Vector rowValues;
    private final java.util.Set<String> columns = new java.util.TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    public void set(String name, String value) {
        boolean append = name.endsWith("#");
        if (append) {
            name = name.substring(0, name.length() - 1);
        }
        String known = names.get(name);
        if (known != null) {
            name = known;
        } else {
            names.put(name, name);
        }
        List<String> all = multi.computeIfAbsent(name, k -> new ArrayList<String>());
        if (append) {
            all.add(value);
            if (all.size() > 1) {
                return;
            }
        } else {
            all.clear();
            all.add(value);
        }
        Integer i = indexMap.get(name);
        if (i == null) {
            indexMap.put(name, values.size());
            values.add(value);
        } else {
            values.set(i, value);
        }
    }

    /** The named value; in a row with a value vector, else the vector's value under the key map. */
    public String get(String name) {
        String known = name == null ? null : names.get(name);
        Integer i = known == null ? null : indexMap.get(known);
        if (i == null && name != null && rowValues != null && keyMap != null) {
            Object k = keyMap.containsKey(name) ? keyMap.get(name) : keyMap.get(name.toLowerCase());
            if (k instanceof Integer && (Integer) k < rowValues.size()) {
                Object v = rowValues.get((Integer) k);
                return v == null ? null : v.toString();
            }
        }
        return i == null ? null : values.get(i);
    }

    public String get(String name, int index) {
        List<String> all = name == null ? null : multi.get(name);
        return all == null || index < 0 || index >= all.size() ? null : all.get(index);
    }

    public void setParam(String name, String value) { set(name, value); }
    public void put(String name, String value) { set(name, value); }
    public void setProperty(String name, String value) { set(name, value); }
    public void setValue(String name, String value) { set(name, value); }
    public String getString(String name) { return get(name); }
    public String getValue(String name) { return get(name); }
    public String getField(String name) { return get(name); }
    public String lookup(String name) { return get(name); }
    public String getField(String name, int index) { return get(name, index); }
    public String getFieldAt(String name, int index) { return get(name, index); }
    public String getValueAt(String name, int index) { return get(name, index); }

    public int countOf(String name) {
        List<String> all = name == null ? null : multi.get(name);
        return all == null ? 0 : all.size();
    }

    public int getCount(String name) { return countOf(name); }

    public void remove(String name) {
        String known = names.remove(name);
        if (known == null) {
            return;
        }
        multi.remove(known);
        Integer i = indexMap.remove(known);
        values.remove((int) i);
        for (Map.Entry<String, Integer> e : indexMap.entrySet()) {
            if (e.getValue() > i) {
                e.setValue(e.getValue() - 1);
            }
        }
    }

    /** The names in the order they were first set. */
    public String[] getFieldNames() {
        String[] result = new String[values.size()];
        for (Map.Entry<String, Integer> e : indexMap.entrySet()) {
            result[e.getValue()] = e.getKey();
        }
        return result;
    }

    /** The values in column order: the row's value vector, else the (first) named values. */
    public Vector getValues() {
        return rowValues != null ? rowValues : new Vector<String>(values);
    }

    /** The names (in lower case) that match a pattern with '*' (any case), e.g. "param:*". */
    public String[] findKeys(String pattern) {
        List<String> found = new ArrayList<String>();
        String regex = "(?i)" + java.util.regex.Pattern.quote(pattern).replace("*", "\\E.*\\Q");
        for (String n : getFieldNames()) {
            if (n.matches(regex)) {
                found.add(n.toLowerCase());
            }
        }
        return found.toArray(new String[0]);
    }

    public String[] findNames(String pattern) { return findKeys(pattern); }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setIterative(boolean iterative) { this.iterative = iterative; }
    public void setIndexed(boolean indexed) { this.indexed = indexed; }
    public HashMap getKeyMap() { return keyMap; }
    public void setKeyMap(HashMap keyMap) { this.keyMap = keyMap; }
    public boolean isIndexed() { return indexed; }

    /** Column name (lower case) to index in the row's value vector. */
    public void setValues(Map columnIndexes) { keyMap = columnIndexes instanceof HashMap ? (HashMap) columnIndexes : new HashMap(columnIndexes); }
    public void setColumnIndexes(Map columnIndexes) { setValues(columnIndexes); }

    /** The row as a value vector, read through the key map. */
    public void setValues(Vector values) { rowValues = values; }
    public Vector getRows() { return rowValues; }
    public void appendRow(Vector row) { rowValues = row; }


    /** Marks a name as a column of the row (set through the operation's context), not a working value. */
    public void setColumn(String name, String value) {
        set(name, value);
        columns.add(name.endsWith("#") ? name.substring(0, name.length() - 1) : name);
    }

    /** The row as pushed: its marked columns, value vector and key map (or itself when nothing is marked). */
    public OutputSink toRow() {
        if (columns.isEmpty() && rowValues == null) {
            return this;
        }
        OutputSink row = new OutputSink();
        for (String n : getFieldNames()) {
            if (columns.contains(n)) {
                for (String v : multi.get(n)) {
                    row.setColumn(multi.get(n).size() > 1 ? n + "#" : n, v);
                }
            }
        }
        row.keyMap = keyMap;
        row.indexed = indexed;
        row.rowValues = rowValues;
        return row;
    }

    public OutputSink copy() {
        OutputSink c = new OutputSink();
        for (String n : getFieldNames()) {
            for (String v : multi.get(n)) {
                c.set(multi.get(n).size() > 1 ? n + "#" : n, v);
            }
        }
        return c;
    }

    public String getValue(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }
}
