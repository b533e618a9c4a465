package DraleNix;

/** left UNION [ALL] right, with the parameters and the LIMIT / OFFSET of the whole. */
public class UnionStatement extends BinaryNode {
    private final ObjectList<RfcTableParam> params;
    private final Expression offset;

    public UnionStatement(Node left, boolean all, Node right, ObjectList<RfcTableParam> params, Expression limit, Expression offset) {
        super(null, left, all ? "UNION ALL" : "UNION", right);
        this.params = params;
        this.m_limit = limit;
        this.offset = offset;
    }

    @Override
    public Node getLeft() {
        return (Node) super.getLeft();
    }

    @Override
    public Node getRight() {
        return (Node) super.getRight();
    }

    public ObjectList<RfcTableParam> getParams() {
        return params;
    }

    public Expression getOffset() {
        return offset;
    }
}
