package DraleNix;

/** Decides which columns and WHERE conditions of a SELECT a source can be given; the rest is done on the client. */
public abstract class PushdownFilter {
    protected ConnectionHost connectionSettings;
    protected boolean functionsSupported;

    public void setConnection(ConnectionHost connection, boolean functionsSupported) {
        this.connectionSettings = connection;
        this.functionsSupported = functionsSupported;
    }

    /** A table the source can read: a named table, not a derived one. */
    protected boolean acceptsQuery(SqlQuery query) {
        return query != null && query.getNode() == null && !StringUtil.isEmpty(query.getTableName());
    }

    protected abstract boolean acceptsColumn(ColumnReference column);

    /** AND / OR of accepted conditions and NOT of an accepted one; nothing else. */
    protected boolean acceptsExpression(Expression expr) {
        if (expr instanceof AndCondition) {
            return acceptsExpression(((AndCondition) expr).getLeft()) && acceptsExpression(((AndCondition) expr).getRight());
        }
        if (expr instanceof NegatedCondition) {
            return acceptsExpression(((NegatedCondition) expr).getInner());
        }
        return false;
    }

    protected NodeResult processNode(Node node) {
        NodeResult r = new NodeResult();
        for (ColumnReference c : node.getColumns()) {
            (acceptsColumn(c) ? r.pushedColumns : r.clientColumns).add(c);
        }
        addConditions(node.getCondition(), r);
        return r;
    }

    /** Splits the WHERE at its top-level ANDs. */
    private void addConditions(Condition c, NodeResult r) {
        if (c == null) {
            return;
        }
        if (c instanceof AndCondition && ((AndCondition) c).getOperator() == LogicalOperator.And
                && ((AndCondition) c).getLeft() instanceof Condition && ((AndCondition) c).getRight() instanceof Condition) {
            addConditions((Condition) ((AndCondition) c).getLeft(), r);
            addConditions((Condition) ((AndCondition) c).getRight(), r);
        } else {
            (acceptsExpression(c) ? r.pushedConditions : r.clientConditions).add(c);
        }
    }

    public NodeResult process(Node node) {
        return processNode(node);
    }
}
