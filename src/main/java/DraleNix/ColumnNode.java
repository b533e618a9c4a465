package DraleNix;

public class ColumnNode extends TableNode {
    private final Constant value;

    public ColumnNode(String name) {
        this(null, name, (Constant) null);
    }

    public ColumnNode(String name, Constant value) {
        this(null, name, value);
    }

    public ColumnNode(SqlQuery table, String name) {
        this(table, name, (Constant) null);
    }

    public ColumnNode(SqlQuery table, String name, String alias) {
        super(name, table, alias);
        this.value = null;
    }

    private ColumnNode(SqlQuery table, String name, Constant value) {
        super(name, table);
        this.value = value;
    }

    public String getColumnName() { return getName(); }
    public Constant getValue() { return value; }
}
