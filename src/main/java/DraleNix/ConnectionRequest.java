package DraleNix;

/** The root of a parsed statement: its table, its columns and its SQL text. */
public class ConnectionRequest implements SqlElement {
    protected String tableName;
    protected SqlQuery table;
    protected NodeFactory session;
    private ObjectList<ColumnReference> columns = new ObjectList<ColumnReference>();
    private String text;

    public ConnectionRequest() {
    }

    public ConnectionRequest(NodeFactory session) {
        this.session = session;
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
        ConnectionRequest c = new ConnectionRequest(session);
        c.copyFrom(this);
        return c;
    }

    protected void copyFrom(ConnectionRequest source) {
        tableName = source.tableName;
        table = source.table;
        session = source.session;
        columns = source.columns;
        text = source.text;
    }
}
