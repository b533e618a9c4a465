package DraleNix;

/** [NOT] EXISTS (SELECT ...). */
public class SubQueryCondition extends Condition {
    private final Node select;
    private final boolean negated;

    public SubQueryCondition(Node select, boolean negated) {
        this.select = select;
        this.negated = negated;
    }

    @Override
    public Node getNode() {
        return select;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        select.accept(visitor);
    }

    @Override
    public Object clone() {
        return new SubQueryCondition((Node) select.clone(), negated);
    }
}
