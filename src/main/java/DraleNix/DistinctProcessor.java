package DraleNix;

import java.util.List;

/** Runs the DISTINCT handler on a statement, and with nested set, on its derived tables and subqueries too. */
class DistinctProcessor {
    private final DistinctHandler handler;
    private final List<Exception> errors;
    private final boolean nested;

    DistinctProcessor(DistinctHandler handler, List<Exception> errors, boolean nested) {
        this.handler = handler;
        this.errors = errors;
        this.nested = nested;
    }

    void apply(Node node, RewriteContext context) {
        try {
            if (nested) {
                java.util.List<Node> inner = new java.util.ArrayList<Node>();
                node.accept(new ExpressionVisitor() {
                    public void visit(Node n) {
                        if (n != node) {
                            inner.add(n);
                        }
                    }
                });
                for (Node n : inner) {
                    handler.visit(n, null);
                }
            }
            handler.visit(node, null);
        } catch (Exception e) {
            errors.add(e);
        }
    }
}
