package DraleNix;

/** The columns of a table as COM_FIELD_LIST reports them. */
public class FieldList {
    final String schema;
    final String table;
    final FieldMetadata[] columns;

    FieldList(String schema, String table, FieldMetadata[] columns) {
        this.schema = schema;
        this.table = table;
        this.columns = columns;
    }
}
