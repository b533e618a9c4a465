package DraleNix;

public class DuplicateRows extends MemoryResultTable implements ResultCursor {
    public DuplicateRows(FieldMetadata[] columns) {
        super(columns);
    }
}
