package DraleNix;

/** Reads the columns of a table for COM_FIELD_LIST. */
public class FieldListBuilder {
    private final SequencedBase session;
    private String schema;
    private String table;
    private SchemaMetadata settings;

    public FieldListBuilder(SequencedBase session) {
        this.session = session;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setSchemaSettings(SchemaMetadata settings) {
        this.settings = settings;
    }

    public Object build() throws Exception {
        return new FieldList(schema, table, settings.getColumns(null, schema, table));
    }
}
