package DraleNix;

public class TableDescriptor {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String tableType;
    private final String owner;
    private final String description;
    private final boolean system;
    private final String[] extras;

    public TableDescriptor(String catalog, String schema, String name, String tableType, String owner,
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

    /** other:tabletype is the table type; other keys are looked up in the extras, given as key=value. */
    public String getProperty(String key) {
        if ("other:tabletype".equalsIgnoreCase(key)) {
            return tableType;
        }
        for (int i = 0; extras != null && i < extras.length; i++) {
            if (extras[i] != null && extras[i].regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                return extras[i].substring(key.length() + 1);
            }
        }
        return null;
    }

    public String getAttribute(String key) {
        return getProperty(key);
    }
}
