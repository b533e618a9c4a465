package DraleNix;

import java.util.List;

/**
 * SELECT DISTINCT cols FROM t WHERE w ORDER BY o LIMIT n becomes
 * SELECT DISTINCT cols FROM (SELECT cols FROM t WHERE w) d ORDER BY o LIMIT n:
 * the source reads the rows, DISTINCT, ORDER BY and LIMIT are done on them afterwards.
 */
class DistinctHandler extends BaseVisitor {
    private int count;

    DistinctHandler(BaseVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    static boolean applies(ConnectionRequest node) {
        return node instanceof QueryNode && ((QueryNode) node).isDistinct() && ((QueryNode) node).getPrimaryQuery() != null
                && ((QueryNode) node).getPrimaryQuery().getNode() == null;
    }

    @Override
    public void visit(ConnectionRequest request, VisitorContext context) throws Exception {
        if (!applies(request)) {
            super.visit(request, context);
            return;
        }
        QueryNode q = (QueryNode) request;
        ObjectList<ColumnReference> innerCols = new ObjectList<ColumnReference>();
        for (ColumnReference c : q.getColumns()) {
            innerCols.add((ColumnReference) c.clone());
        }
        QueryNode inner = new QueryNode(innerCols, null, q.getCondition(), q.getTableParams(), new ObjectList<Expression>(), false,
                (ObjectList<SqlQuery>) q.getQueries().clone(), q.getParameters(), false, null, null, false, null);
        String alias = "__distinct" + (++count);
        SqlQuery derived = new SqlQuery(null, null, alias, alias, inner, 0, null, null, 0);
        ObjectList<ColumnReference> outer = new ObjectList<ColumnReference>();
        for (ColumnReference c : innerCols) {
            outer.add(c instanceof WildcardColumn ? new WildcardColumn(derived) : new NamedFieldRef(derived, outName(c), outName(c)));
        }
        ObjectList<Expression> order = new ObjectList<Expression>();
        for (Expression e : q.getExpressions()) {
            order.add(rebind(e, innerCols, derived));
        }
        ObjectList<SqlQuery> from = new ObjectList<SqlQuery>();
        from.add(derived);
        q.setQueries(from);
        q.setCondition(null);
        q.setColumns(outer);
        q.setExpressions(order, q.isEnabled());
    }

    private static String outName(ColumnReference c) {
        return c.getAlias() != null ? c.getAlias() : c.getName();
    }

    /** An ORDER BY column of the old FROM table, read from the derived table instead. */
    private Expression rebind(Expression e, ObjectList<ColumnReference> cols, SqlQuery derived) {
        if (e instanceof NamedFieldRef) {
            for (ColumnReference c : cols) {
                if (c.matches(((NamedFieldRef) e).getName()) || StringUtil.equalsIgnoreCase(c.getAlias(), ((NamedFieldRef) e).getName())) {
                    return new NamedFieldRef(derived, outName(c), outName(c));
                }
            }
            errors.add(UnsupportedException.create("Distinct", "ORDER BY items must appear in the select list if SELECT DISTINCT is specified: {0}.",
                    new Object[] { ((NamedFieldRef) e).getName() }));
        }
        return e;
    }
}
