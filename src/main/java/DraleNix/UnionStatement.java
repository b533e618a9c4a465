package DraleNix;

/** left UNION [ALL] right, with the parameters and the ORDER BY (column name, ASC / DESC) and LIMIT / OFFSET of the whole. */
public class UnionStatement extends BinaryNode {
    private final ObjectList<RfcTableParam> params;
    private final Expression offset;
    private final ObjectList<String[]> orderBy = new ObjectList<String[]>();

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

    public ObjectList<String[]> getOrderBy() {
        return orderBy;
    }
}
