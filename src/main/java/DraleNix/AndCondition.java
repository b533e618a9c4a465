package DraleNix;

/** A binary AND / OR of two conditions. */
public class AndCondition extends Condition {
    private final Expression left;
    private final LogicalOperator operator;
    private final Expression right;

    public AndCondition(Expression left, LogicalOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        left.accept(visitor);
        right.accept(visitor);
    }

    @Override
    public Object clone() {
        return new CompositeCondition((Condition) left.clone(), operator, (Condition) right.clone());
    }
}
