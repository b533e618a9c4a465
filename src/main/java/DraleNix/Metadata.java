package DraleNix;

/** The metadata of a column reference or a result column: its name and SQL type. */
public class Metadata {
    private final String name;
    private final int dataType;
    private final String referencedColumn;

    public Metadata(FieldMetadata column) {
        this(column.getColumnName(), column.getDataType());
    }

    public Metadata(String name, int dataType) {
        this(name, dataType, null);
    }

    /** referencedColumn: the column of the same table a foreign key of this column points at. */
    public Metadata(String name, int dataType, String referencedColumn) {
        this.name = name;
        this.dataType = dataType;
        this.referencedColumn = referencedColumn;
    }

    public String getReferencedColumn() {
        return referencedColumn;
    }
}
