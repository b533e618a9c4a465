package DraleNix;

/** A row of a result being computed: its 0-based index and its values. */
public class Row implements RowContext {
    private final int index;
    private final Object[] values;

    public Row(int index, Object[] values) {
        this.index = index;
        this.values = values;
    }

    @Override
    public int getRowIndex() {
        return index;
    }
}
