package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** Turns each x [NOT] IN (SELECT y ...) of a SELECT's top-level AND into a SEMI (ANTI) join of its FROM table. */
class RewriteChain {
    private final WrappingRewriter wrapping;
    private final List<Exception> errors;

    RewriteChain(WrappingRewriter wrapping, List<Exception> errors) {
        this.wrapping = wrapping;
        this.errors = errors;
    }

    void apply(StatementNode stmt, RewriteContext context) {
        if (!(stmt instanceof QueryNode) || ((QueryNode) stmt).getCondition() == null) {
            return;
        }
        QueryNode node = (QueryNode) stmt;
        SqlQuery from = node.getPrimaryQuery();
        List<Condition> kept = new ArrayList<Condition>();
        for (Condition c : conjuncts(node.getCondition(), new ArrayList<Condition>())) {
            boolean negated = c instanceof NegatedCondition;
            Expression e = negated ? ((NegatedCondition) c).getInner() : c;
            if (from != null && e instanceof Comparison && ((Comparison) e).getOperator() == ComparisonOperator.IN
                    && ((Comparison) e).getRight() instanceof SubQuery && ((SubQuery) ((Comparison) e).getRight()).getSelect() instanceof QueryNode) {
                Comparison in = (Comparison) e;
                QueryNode sub = (QueryNode) ((SubQuery) in.getRight()).getSelect();
                try {
                    SqlQuery joined = wrapping.wrap(sub);
                    FilterRewriter filter = wrapping.getFilter();
                    from.addRelation(new QueryRelation(joined, filter.joinType(negated), filter.buildOn(in.getLeft(), sub, joined)));
                    continue;
                } catch (Exception ex) {
                    errors.add(ex);
                }
            }
            kept.add(c);
        }
        Condition where = null;
        for (Condition c : kept) {
            where = where == null ? c : new CompositeCondition(where, LogicalOperator.And, c);
        }
        node.setCondition(where);
        node.setPrimaryQuery(from);
    }

    private static List<Condition> conjuncts(Condition c, List<Condition> out) {
        if (c instanceof AndCondition && ((AndCondition) c).getOperator() == LogicalOperator.And
                && ((AndCondition) c).getLeft() instanceof Condition && ((AndCondition) c).getRight() instanceof Condition) {
            conjuncts((Condition) ((AndCondition) c).getLeft(), out);
            conjuncts((Condition) ((AndCondition) c).getRight(), out);
        } else {
            out.add(c);
        }
        return out;
    }
}
