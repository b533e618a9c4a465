package DraleNix;

/** NOT condition. */
public class NegatedCondition extends Condition {
    private final Expression inner;

    public NegatedCondition(Expression inner) {
        this.inner = inner;
    }

    public Expression getInner() {
        return inner;
    }

    public Expression getCondition() {
        return inner;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        inner.accept(visitor);
    }

    @Override
    public Object clone() {
        return new NegatedCondition((Expression) inner.clone());
    }
}
