package DraleNix;

/** A SELECT used as a value or a list: x IN (SELECT ...), (SELECT MAX(...) ...). */
public class SubQuery extends Expression implements SubquerySource {
    private final Node select;

    public SubQuery(Node select) {
        this.select = select;
    }

    public Node getSelect() {
        return select;
    }

    @Override
    public ConnectionRequest getQuery() {
        return select;
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public SyntaxNode getNode() {
        return select;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        select.accept(visitor);
    }

    @Override
    public Object clone() {
        return new SubQuery((Node) select.clone());
    }

    @Override
    protected void copyFrom(Expression source) {
    }
}
