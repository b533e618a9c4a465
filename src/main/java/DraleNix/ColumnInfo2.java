package DraleNix;

public class ColumnInfo2 {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String tableType;
    private final String owner;
    private final String description;
    private final boolean system;
    private final String[] extras;

    public ColumnInfo2(String catalog, String schema, String name, String tableType, String owner,
            String description, boolean system, String[] extras) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.tableType = tableType;
        this.owner = owner;
        this.description = description;
        this.system = system;
        this.extras = extras;
    }

    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getName() { return name; }
    public String getTableType() { return tableType; }
    public String getDescription() { return description; }
}
