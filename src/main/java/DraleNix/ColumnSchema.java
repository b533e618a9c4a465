package DraleNix;

/** The columns an evaluation reads. */
public class ColumnSchema {
    private final FieldMetadata[] columns;

    public ColumnSchema(FieldMetadata[] columns) {
        this.columns = columns;
    }

    public FieldMetadata[] getColumns() {
        return columns;
    }
}
