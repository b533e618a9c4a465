package DraleNix;

/** The root of a parsed statement: its table, its columns and its SQL text. */
public class ConnectionRequest implements SqlCommand, SqlElement, Cloneable {
    protected SqlQuery table;
    protected String tableName;
    protected SqlDialect sqlDialect;
    protected CommandFactory factory;
    private ObjectList<ColumnReference> columns = new ObjectList<ColumnReference>();
    private String text;

    public ConnectionRequest(CommandFactory factory) {
        this.factory = factory;
    }

    public ConnectionRequest(String text, SqlQuery table) {
        this.text = text;
        this.table = table;
    }

    public String getText() { return text; }
    void setText(String text) { this.text = text; }

    public SqlQuery getTable() { return table; }
    public void setTable(SqlQuery table) { this.table = table; }
    public SqlQuery getQuery() { return getTable(); }
    public ObjectList<ColumnReference> getColumns() { return columns; }
    public void setColumns(ObjectList<ColumnReference> columns) { this.columns = columns; }
    public ObjectList<ColumnReference> getTableNodes() { return getColumns(); }

    public boolean hasNode() {
        return false;
    }

    public Expression getWhereCondition() {
        return null;
    }

    public SqlQuery findTable(String name) {
        SqlQuery t = getTable();
        if (t != null && (name == null || name.equalsIgnoreCase(t.getName())
                || name.equalsIgnoreCase(t.getAlias()))) {
            return t;
        }
        return null;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        ConnectionRequest copy = new ConnectionRequest(factory);
        copy.copyFrom(this);
        return copy;
    }

    protected void copyFrom(ConnectionRequest request) {
        this.table = request.table;
        this.tableName = request.tableName;
        this.sqlDialect = request.sqlDialect;
        this.factory = request.factory;
        this.columns = request.columns;
        this.text = request.text;
    }
}
