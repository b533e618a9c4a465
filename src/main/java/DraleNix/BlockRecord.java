package DraleNix;

/** A record at an offset of a data block. */
public class BlockRecord {
    protected DataBlock block;
    protected int offset;

    public BlockRecord() {
    }

    public BlockRecord(DataBlock block, int offset) {
        this.block = block;
        this.offset = offset;
    }
}
