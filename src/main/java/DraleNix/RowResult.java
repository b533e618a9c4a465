package DraleNix;

/** A result row from a row source. */
public class RowResult {
    final String name;
    final RowSource source;

    public RowResult(String name, RowSource source) {
        this.name = name;
        this.source = source;
    }
}
