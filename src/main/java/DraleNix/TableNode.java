package DraleNix;

/** A column of a statement as the cache layer builds it; read as a ColumnReference. */
public class TableNode extends ColumnReference {
    private final String name;
    private final SqlQuery table;

    public TableNode(String name, SqlQuery table) {
        this(name, table, null);
    }

    public TableNode(String name, SqlQuery table, String alias) {
        super(name, alias);
        this.name = name;
        this.table = table;
    }

    @Override
    public boolean matches(String other) {
        return other != null && other.equalsIgnoreCase(name);
    }

    @Override
    public Object clone() {
        TableNode c = new TableNode(name, table, getAlias());
        c.copyFrom(this);
        return c;
    }

    public String getName() { return name; }
    public SqlQuery getTable() { return table; }

    private final ObjectList<TableNode> children = new ObjectList<TableNode>();
    private Expression inner;

    /** The arguments of an EXEC (each a TableNode with its value as inner expression). */
    public ObjectList<TableNode> getChildren() { return children; }

    public void setInner(Expression inner) { this.inner = inner; }

    @Override
    public Expression getInner() { return inner; }

    public void setMetadata(Metadata metadata) { setMeta(metadata); }
}
