package DraleNix;

public class Node extends ConnectionRequest {
    protected int m_nodeId;
    boolean direct;

    public Node(SqlQuery table, ObjectList columns) {
        setTable(table);
        setColumns(columns);
    }

    public SqlQuery getTableRef() { return getTable(); }
    public String getTableName() { return getTable() == null ? null : getTable().getName(); }
    public boolean isDirect() { return direct; }
}
