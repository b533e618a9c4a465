package DraleNix;

public class SqlQuery implements SqlElement {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private final ConnectionRequest subQuery;
    private final int mode;
    private final String source;
    private final String owner;
    private final int options;
    private SqlQuery parentQuery;
    private SqlQuery linkedQuery;
    private QueryNode select;
    private final ObjectList<QueryRelation> relations = new ObjectList<QueryRelation>();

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

    /** The SELECT of a derived table, else null. */
    public Node getNode() {
        return subQuery instanceof Node ? (Node) subQuery : null;
    }

    /** The table this one is a renamed use of (a CTE or view reference), else null. */
    public SqlQuery getParentQuery() { return parentQuery; }
    public SqlQuery getLinkedQuery() { return linkedQuery; }
    public boolean hasLinkedQuery() { return linkedQuery != null; }

    /** The SELECT this table is read by (or the SELECT of a derived table). */
    public QueryNode getSelect() {
        return select != null ? select : getNode() instanceof QueryNode ? (QueryNode) getNode() : null;
    }

    public void setSelect(QueryNode select) { this.select = select; }

    /** The tables joined to this one. */
    public ObjectList<QueryRelation> getRelations() { return relations; }
    public void addRelation(QueryRelation relation) { relations.add(relation); }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        if (getNode() != null) {
            getNode().accept(visitor);
        }
        for (QueryRelation r : relations) {
            r.getQuery().accept(visitor);
            if (r.getCondition() != null) {
                r.getCondition().accept(visitor);
            }
        }
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
