package DraleNix;

import java.util.List;

/** Checks that each table-qualified column of a SELECT names one of its tables; a miss is added to the errors. */
class ColumnResolveVisitor extends BaseVisitor implements ExpressionVisitor {
    private Node current;

    ColumnResolveVisitor(BaseVisitor parent, List<Exception> errors, VisitorContext context) {
        super(parent, errors);
    }

    @Override
    public void visit(Node node) {
        current = node;
    }

    @Override
    public void visit(ColumnReference column) {
        SqlQuery t = column.getTable();
        if (current != null && t != null && t.getNode() == null && current.findQuery(t.getAlias() != null ? t.getAlias() : t.getName()) == null) {
            errors.add(UnsupportedException.create("COLUMN_NOT_FOUND", "Unable to find the table '{0}' of the column '{1}'.",
                    new Object[] { t.getAlias() != null ? t.getAlias() : t.getName(), column.getName() }));
        }
    }
}
