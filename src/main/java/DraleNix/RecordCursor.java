/*
 * Holds a long either in its own field when it has no block, or at offset+8 inside its DataBlock.
 * advance moves through the block in records of 16 bytes.
 */
package DraleNix;

class RecordCursor extends BlockRecord {

    public RecordCursor(DataBlock bk, int off) {
        super(bk, off);
    }

    public RecordCursor() {
    }

    private long value;

    public long getValue() {
        if (block == null) {
            return value;
        }
        return block.getLong(offset + 8);
    }

    public void setValue(long value) {
        if (block == null) {
            this.value = value;
        } else {
            block.setLong(offset + 8, value);
        }
    }

    public static TableKey toTableKey(RecordCursor record) {
        return new TableKey(record.block, record.offset);
    }

    /**
     * Moves the offset by count × 16 bytes and returns it. For example, count 3 from offset 0
     * gives 48, and a negative count moves back.
     */
    public int advance(int count) {
        offset += count * 16;
        return offset;
    }
}
