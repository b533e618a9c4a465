package DraleNix;

public class RowSource {
    final String[] names;
    final java.util.List values;

    public RowSource(Chunk rows, ConnectionHost settings) {
        this(false, null, null, settings);
    }

    /** One row: the values of the named columns. */
    public RowSource(boolean lazy, String[] names, java.util.List values, ConnectionHost settings) {
        this.names = names;
        this.values = values;
    }
}
