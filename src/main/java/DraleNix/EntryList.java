package DraleNix;

import java.util.ArrayList;

public class EntryList {
    public static class Entry {
        public int size;
        public int type;

        public Entry(int type, int size) {
            this.type = type;
            this.size = size;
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
