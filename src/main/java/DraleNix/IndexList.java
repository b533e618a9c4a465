package DraleNix;

import java.util.ArrayList;

public class IndexList extends ArrayList<IndexList.Entry> {
    public static class Entry {
        public int key;
        public int valueIndex;

        public Entry(int key, int valueIndex) {
            this.key = key;
            this.valueIndex = valueIndex;
        }
    }
}
