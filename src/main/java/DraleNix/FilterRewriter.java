package DraleNix;

import java.util.List;

/** Builds the ON condition of the join: outer = the subquery's column, AND the subquery's own WHERE. */
class FilterRewriter {
    protected final JoinTypeRewriter parent;
    protected final List<Exception> errors;

    FilterRewriter(JoinTypeRewriter parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    Condition buildOn(Expression outer, QueryNode sub, SqlQuery joined) throws FormatException {
        if (sub.getColumns().size() != 1) {
            throw UnsupportedException.create("SemiAntiJoinIN", "The subquery of IN must select one column.");
        }
        ColumnReference col = sub.getColumns().get(0);
        Expression inner = joined.getNode() == null ? col : new NamedFieldRef(joined, col.getAlias() != null ? col.getAlias() : col.getName());
        Condition on = new Comparison(outer, ComparisonOperator.EQUAL, inner);
        if (joined.getNode() == null && sub.getCondition() != null) {
            on = new CompositeCondition(on, LogicalOperator.And, sub.getCondition());
        }
        return on;
    }

    String joinType(boolean negated) {
        return parent.joinType(negated);
    }
}
