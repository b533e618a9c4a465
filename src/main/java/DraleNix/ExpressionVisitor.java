package DraleNix;

/** Visits the parts of a statement tree; each visit does nothing unless overridden. */
public interface ExpressionVisitor {
    default void visit(Node node) throws Exception {
    }

    default void visit(ColumnReference column) throws Exception {
    }

    default void visit(SqlQuery query) throws Exception {
    }

    default void visit(Expression expression) throws Exception {
    }
}
