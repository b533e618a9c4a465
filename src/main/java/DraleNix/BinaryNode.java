package DraleNix;

/** A set operation (UNION, INTERSECT, EXCEPT) of two statements. */
public class BinaryNode extends Node {
    private final ConnectionRequest left;
    private final String operator;
    private final ConnectionRequest right;

    public BinaryNode(NodeFactory factory, ConnectionRequest left, String operator, ConnectionRequest right) {
        super(factory);
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public ConnectionRequest getLeft() {
        return left;
    }

    public ConnectionRequest getRight() {
        return right;
    }

    /** The columns of a set operation are its left statement's. */
    @Override
    public ObjectList<ColumnReference> getColumns() {
        return left.getColumns();
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        left.accept(visitor);
        right.accept(visitor);
    }
}
