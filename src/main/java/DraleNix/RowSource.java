package DraleNix;

public class RowSource {
    private final Chunk rows;
    private final ConnectionHost settings;

    public RowSource(Chunk rows, ConnectionHost settings) {
        this(rows, settings, null, null);
    }

    private RowSource(Chunk rows, ConnectionHost settings, String[] names, java.util.List values) {
        this.rows = rows;
        this.settings = settings;
        this.names = names;
        this.values = values;
    }

    final String[] names;
    final java.util.List values;

    /** One row: the values of the named columns. */
    public RowSource(boolean lazy, String[] names, java.util.List values, ConnectionHost settings) {
        this(null, settings, names, values);
    }
}
