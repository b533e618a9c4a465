package DraleNix;

import java.util.List;

/** Gives the table the join reads: the subquery's table, or the subquery as a derived table when it has more than a WHERE. */
class WrappingRewriter {
    protected final FilterRewriter parent;
    protected final List<Exception> errors;
    private int count;

    WrappingRewriter(FilterRewriter parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    SqlQuery wrap(QueryNode sub) {
        SqlQuery t = sub.getPrimaryQuery();
        boolean plain = sub.getQueries().size() == 1 && sub.getRelations().isEmpty() && !sub.isDistinct()
                && sub.getExpressions().isEmpty() && sub.getLimit() == null && t != null && t.getNode() == null;
        if (plain) {
            return t;
        }
        String alias = "__sub" + (++count);
        return new SqlQuery(null, null, alias, alias, sub, 0, null, null, 0);
    }

    FilterRewriter getFilter() {
        return parent;
    }
}
