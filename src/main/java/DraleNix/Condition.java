package DraleNix;

/** A boolean expression of a WHERE or ON clause. */
public abstract class Condition extends Expression implements SyntaxNode {
    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public SyntaxNode getNode() {
        return this;
    }

    @Override
    public NodeType getType() {
        return NodeType.CONDITION;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    protected void copyFrom(Expression source) {
    }
}
