package DraleNix;

import java.util.ArrayList;

public class LongList {
    private final ArrayList<Long> items = new ArrayList<>();

    public void add(long v) {
        items.add(v);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public long get(int i) {
        return items.get(i);
    }
}
