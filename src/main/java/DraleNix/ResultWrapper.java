package DraleNix;

/** A result row as an item: one field per column that has a value. */
public class ResultWrapper extends OutputSink {
    public ResultWrapper(RowResult row, boolean copy) {
        for (int i = 0; i < row.source.names.length; i++) {
            Object value = row.source.values.get(i);
            if (value != null) {
                set(row.source.names[i], value.toString());
            }
        }
    }
}
