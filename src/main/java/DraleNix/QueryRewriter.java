package DraleNix;

/** Rewrites the select-list columns of a statement one by one. */
public class QueryRewriter {
    protected ConnectionRequest query;

    public QueryRewriter() throws ApiException {
    }

    /** The column to use instead of the given one; the base keeps it. */
    protected ColumnReference normalizeColumn(ColumnReference column) throws Exception {
        return column;
    }

    /** Rewrites the statement's columns; returns whether any changed. */
    public boolean rewrite(QueryInfo info) throws Exception {
        ConnectionRequest outer = query;
        query = info.getRequest();
        try {
            boolean changed = false;
            ObjectList<ColumnReference> cols = query.getColumns();
            for (int i = 0; cols != null && i < cols.size(); i++) {
                ColumnReference c = normalizeColumn(cols.get(i));
                if (c != cols.get(i)) {
                    cols.set(i, c);
                    changed = true;
                }
            }
            return changed;
        } finally {
            query = outer;
        }
    }
}
