package DraleNix;

public class SqlQuery {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private final ConnectionRequest subQuery;
    private final int mode;
    private final String source;
    private final String owner;
    private final int options;

    public SqlQuery(String name) {
        this(null, null, name, null);
    }

    public SqlQuery(String name, String alias) {
        this(null, null, name, alias);
    }

    public SqlQuery(String catalog, String schema, String name) {
        this(catalog, schema, name, null);
    }

    public SqlQuery(String catalog, String schema, String name, String alias) {
        this(catalog, schema, name, alias, null, 0, null, null, 0);
    }

    public SqlQuery(String catalog, String schema, String name, String alias, ConnectionRequest subQuery, int mode,
            String source, String owner, int options) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.subQuery = subQuery;
        this.mode = mode;
        this.source = source;
        this.owner = owner;
        this.options = options;
    }

    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getName() { return name; }
    public String getTableName() { return name; }
    public String getAlias() { return alias; }
    public boolean hasAlias() { return alias != null && !alias.equals(name); }
    public ConnectionRequest getSubQuery() { return subQuery; }
    public int getMode() { return mode; }
    public String getSource() { return source; }
    public String getOwner() { return owner; }
    public int getOptions() { return options; }

    public boolean isTemporary() {
        return name != null && name.startsWith("#");
    }

    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        if (catalog != null) {
            sb.append(catalog).append('.');
        }
        if (schema != null) {
            sb.append(schema).append('.');
        }
        return sb.append(name).toString();
    }

    public String getQualifiedName() {
        return getFullName();
    }

    public String getDisplayName() {
        return getFullName();
    }

    public String toQuotedName(char open, char close) {
        StringBuilder sb = new StringBuilder();
        if (catalog != null) {
            sb.append(open).append(catalog).append(close).append('.');
        }
        if (schema != null) {
            sb.append(open).append(schema).append(close).append('.');
        }
        return sb.append(open).append(name).append(close).toString();
    }

    public String quote(char open, char close) {
        return toQuotedName(open, close);
    }

    public String getQuotedName(char open, char close) {
        return toQuotedName(open, close);
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
