package DraleNix;

import java.util.ArrayList;

public class EntryList extends ArrayList<EntryList.Entry> {
    public static class Entry {
        public int size;
        public int type;

        public Entry(int type, int size) {
            this.type = type;
            this.size = size;
        }
    }
}
