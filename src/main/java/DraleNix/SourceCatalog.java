/*
 * Holds tables and lists of several element types and offers linear searches over entries,
 * indexList and valueList. Items in indexList point into valueList through valueIndex.
 */
package DraleNix;

class SourceCatalog {
    StringTable stringTable = new StringTable();
    AddressTable addressTable = new AddressTable();
    SegmentTable segmentTable = new SegmentTable();
    int depth = 0;
    IntList blockList = new IntList();
    LongList valueList = new LongList();
    boolean hasFlag = false;
    int counter = 0;
    EntryList entries = new EntryList();
    IndexList indexList = new IndexList();
    IntList pending = new IntList();

    int sumEntrySizes() {
        int total = 0;
        for (int idx = 0; idx < this.entries.size(); idx++) {
            total += this.entries.get(idx).size;
        }
        return total;
    }

    /**
     * Returns the first matching position, or -1 when no item has the key.
     */
    int findIndexByKey(int key) {
        for (int idx = 0; idx < this.indexList.size(); idx++) {
            if (this.indexList.get(idx).key == key) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Scans from the end for the last value that no indexList item references. It returns 0 for an
     * empty list or when every value is referenced, which looks the same as a stored 0.
     */
    long findLastUnmatchedValue() {
        if (this.valueList.isEmpty()) {
            return 0L;
        }
        for (int i = this.valueList.size() - 1; i >= 0; i--) {
            if (findIndexByOther(i) < 0) {
                return this.valueList.get(i);
            }
        }
        return 0L;
    }

    int findIndexByOther(int other) {
        for (int idx = 0; idx < this.indexList.size(); idx++) {
            if (this.indexList.get(idx).valueIndex == other) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * A null or empty entry list gives false.
     */
    boolean containsMarkerEntry() {
        if (this.entries != null && this.entries.size() > 0) {
            int count = this.entries.size();
            for (int i = 0; i < count; i++) {
                if (this.entries.get(i).type == 116459265) {
                    return true;
                }
            }
        }
        return false;
    }
}
