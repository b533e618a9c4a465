package DraleNix;

public class ConnectionRequest {
    private SqlQuery table;
    private ObjectList columns = new ObjectList();
    private String text;

    public ConnectionRequest() {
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
}
