package DraleNix;

/** left operator right, e.g. MATNR = 'X', ERDAT >= '2024-01-31', MTART IN ('FERT', 'HALB'), X IS NULL. */
public class Comparison extends Condition {
    private Expression left;
    private final ComparisonOperator operator;
    private Expression right;

    public Comparison(Expression left, ComparisonOperator operator, Expression right) {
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

    public ComparisonOperator getOperator() {
        return operator;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        if (left != null) {
            left.accept(visitor);
        }
        if (right != null) {
            right.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        return new Comparison(left == null ? null : (Expression) left.clone(), operator, right == null ? null : (Expression) right.clone());
    }
}
