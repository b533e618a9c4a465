package DraleNix;

public class TableInfo {
    private final String catalog;
    private final String schema;
    private final String description;

    public TableInfo(String catalog, String schema, String description) {
        this.catalog = catalog;
        this.schema = schema;
        this.description = description;
    }

    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
}
