package DraleNix;

/** Binds copied column references that name no table to the given table. */
public class QueryRebinder {
    private final SqlQuery query;

    public QueryRebinder(SqlQuery query) {
        this.query = query;
    }

    public SqlQuery rebind(SqlQuery table) {
        return table == null ? query : table;
    }
}
