package DraleNix;

/** A result column of a plan: its position, name, the table it is read from and its metadata. */
public class ColumnBinding {
    private final int index;
    private final String name;
    private final SqlQuery table;
    private final FieldMetadata metadata;

    public ColumnBinding(int index, String name, SqlQuery table, FieldMetadata metadata) {
        this.index = index;
        this.name = name;
        this.table = table;
        this.metadata = metadata;
    }

    public String getName() {
        return name;
    }

    public SqlQuery getTable() {
        return table;
    }

    public FieldMetadata getMetadata() {
        return metadata;
    }
}
