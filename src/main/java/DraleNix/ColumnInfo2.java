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

    /** An attribute (e.g. other:internaltablename) from the name/value pairs of extras. */
    public String getAttribute(String key) {
        for (int i = 0; extras != null && i + 1 < extras.length; i += 2) {
            if (key.equalsIgnoreCase(extras[i])) {
                return extras[i + 1];
            }
        }
        return null;
    }

    public String getProperty(String key) { return getAttribute(key); }
}
