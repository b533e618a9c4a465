package DraleNix;

public class ParameterInfo {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final String description;
    private final String[] extras;

    public ParameterInfo(String catalog, String schema, String name, String type, String description, String[] extras) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.description = description;
        this.extras = extras;
    }

    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getName() { return name; }
}
