package DraleNix;

public class EmptyResultCursor extends MemoryResultTable {
    public EmptyResultCursor(FieldMetadata[] columns) {
        super(columns);
    }
}
