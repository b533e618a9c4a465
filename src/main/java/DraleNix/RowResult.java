package DraleNix;

/** A result row from a row source. */
public class RowResult {
    final RowSource source;

    public RowResult(String name, RowSource source) {
        this.source = source;
    }
}
