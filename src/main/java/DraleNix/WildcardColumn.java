package DraleNix;

/** SELECT * or SELECT t.*: every column of the FROM tables, or of one table. */
public class WildcardColumn extends ColumnReference {
    private final SqlQuery table;

    public WildcardColumn() {
        this(null);
    }

    public WildcardColumn(SqlQuery table) {
        super("*", null);
        this.table = table;
    }

    @Override
    public SqlQuery getTable() {
        return table;
    }

    @Override
    public boolean matches(String name) {
        return false;
    }

    @Override
    public Object clone() {
        WildcardColumn c = new WildcardColumn(table);
        c.copyFrom(this);
        return c;
    }
}
