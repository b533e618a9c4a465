package DraleNix;

public class ConnectionRequest implements SqlCommand, Cloneable {
    protected SqlQuery table;
    protected String tableName;
    protected SqlDialect session;
    protected CommandFactory factory;
    private ObjectList columns = new ObjectList();
    private String text;

    public ConnectionRequest() {
    }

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
    public ObjectList getColumns() { return columns; }
    public void setColumns(ObjectList columns) { this.columns = columns; }

    public SqlQuery findTable(String name) {
        if (table != null && (name == null || name.equalsIgnoreCase(table.getName())
                || name.equalsIgnoreCase(table.getAlias()))) {
            return table;
        }
        return null;
    }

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
        this.session = request.session;
        this.columns = request.columns;
        this.text = request.text;
    }
}
