package DraleNix;

/** Runs the inner query of x IN (SELECT ...) once, checks its columns and keeps what readResult makes of it. */
public abstract class SubqueryFilter implements QueryFilter {
    protected final QueryScope parent;
    protected final String innerQuery;
    protected final FilterOptions option;
    protected final boolean usePlaceholders;
    protected final boolean singleColumn;
    protected final Request request;
    protected final Session session;
    private SqlValue result;

    protected SubqueryFilter(QueryScope parent, String innerQuery, FilterOptions option, boolean usePlaceholders, boolean singleColumn, Request request, Session session) {
        this.parent = parent;
        this.innerQuery = innerQuery;
        this.option = option == null ? new FilterOptions() : option;
        this.usePlaceholders = usePlaceholders;
        this.singleColumn = singleColumn;
        this.request = request;
        this.session = session;
    }

    protected abstract QueryFilter createCopy(QueryScope parent, String innerQuery, FilterOptions option, boolean usePlaceholders, Request request, Session session);

    protected abstract boolean checkColumnCount(ResultCursor result) throws Exception;

    protected abstract SqlValue readResult(ResultCursor result) throws Exception;

    @Override
    public SqlValue fetchResult() throws Exception {
        if (result != null && option.cacheResult) {
            return result;
        }
        ResultCursor cursor = parent.execute(innerQuery, usePlaceholders, request);
        try {
            if (!checkColumnCount(cursor)) {
                throw UnsupportedException.create("Subquery", "The subquery '{0}' must return exactly one column.", new Object[] { innerQuery });
            }
            result = readResult(cursor);
        } finally {
            cursor.close();
        }
        return result;
    }
}
