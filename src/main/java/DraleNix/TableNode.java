package DraleNix;

public class TableNode {
    private final String name;
    private final SqlQuery table;

    public TableNode(String name, SqlQuery table) {
        this.name = name;
        this.table = table;
    }

    public String getName() { return name; }
    public SqlQuery getTable() { return table; }
}
