package DraleNix;

public class TableKey extends BlockRecord {
    public TableKey(DataBlock block, int offset) {
        super(block, offset);
    }
}
