package DraleNix;

public class ColumnDiff {
    public final FieldMetadata source;
    public final FieldMetadata target;
    public final int flags;

    public ColumnDiff(FieldMetadata source, FieldMetadata target, int flags) {
        this.source = source;
        this.target = target;
        this.flags = flags;
    }

    public boolean hasFlag(int bit) {
        return (flags & bit) != 0;
    }
}
