package DraleNix;

import java.util.ArrayList;

public class IndexList {
    public static class Entry {
        public int key;
        public int valueIndex;

        public Entry(int key, int valueIndex) {
            this.key = key;
            this.valueIndex = valueIndex;
        }
    }

    private final ArrayList<Entry> items = new ArrayList<>();

    public void add(Entry e) {
        items.add(e);
    }

    public int size() {
        return items.size();
    }

    public Entry get(int i) {
        return items.get(i);
    }
}
