package DraleNix;

/** Walks a statement tree and hands each part of the kind it is made for (accepts) to process, or to its listener. */
public class StatementWalker {
    private final WalkListener listener;

    public StatementWalker(WalkListener listener) {
        this.listener = listener;
    }

    public StatementWalker(StatementKind kind, EventManager events) {
        this((WalkListener) null);
    }

    public void walk(ConnectionRequest statement) throws Exception {
        statement.accept(new ExpressionVisitor() {
            public void visit(Node node) throws Exception {
                see(node);
            }

            public void visit(Expression e) throws Exception {
                if (e instanceof SyntaxNode) {
                    see((SyntaxNode) e);
                }
            }
        });
    }

    private void see(SyntaxNode node) throws Exception {
        if (accepts(node)) {
            process(node);
        }
    }

    protected boolean accepts(SyntaxNode node) {
        return true;
    }

    protected void process(SyntaxNode node) throws Exception {
        if (listener != null) {
            listener.onNode(node);
        }
    }
}
