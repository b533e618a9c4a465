package DraleNix;

/** left operator ANY|ALL (SELECT ...). */
public class SubqueryPredicate extends Condition {
    private final Expression left;
    private final ComparisonOperator operator;
    private final boolean all;
    private final Node select;

    public SubqueryPredicate(Expression left, ComparisonOperator operator, boolean all, Node select) {
        this.left = left;
        this.operator = operator;
        this.all = all;
        this.select = select;
    }

    @Override
    public Node getNode() {
        return select;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        left.accept(visitor);
        select.accept(visitor);
    }

    @Override
    public Object clone() {
        return new SubqueryPredicate((Expression) left.clone(), operator, all, (Node) select.clone());
    }
}
