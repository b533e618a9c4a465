package DraleNix;

/** An INFORMATION_SCHEMA table computed from the catalog; TABLE_SCHEMA = '..' and TABLE_NAME = '..' of the WHERE narrow it. */
public abstract class PseudoTableCursor {
    protected final SchemaCatalog catalog;
    protected String schemaName;
    protected String tableName;
    protected final ErrorListener errorListener;
    protected final Node source;
    protected final FieldDef[] resultColumns;
    protected final Object owner;

    protected PseudoTableCursor(Node node, QueryContext context, FieldDef[] fields) throws Exception {
        this.source = node;
        this.catalog = context.catalog;
        this.errorListener = context.errorListener;
        this.owner = context.owner;
        this.resultColumns = fields;
        if (node != null) {
            readFilter(node.getCondition());
        }
    }

    private void readFilter(Expression e) {
        if (e instanceof AndCondition && ((AndCondition) e).getOperator() == LogicalOperator.And) {
            readFilter(((AndCondition) e).getLeft());
            readFilter(((AndCondition) e).getRight());
        } else if (e instanceof Comparison && ((Comparison) e).getOperator() == ComparisonOperator.EQUAL
                && ((Comparison) e).getLeft() instanceof ColumnReference && ((Comparison) e).getRight() instanceof Constant) {
            String column = ((ColumnReference) ((Comparison) e).getLeft()).getName();
            Object value = ((Constant) ((Comparison) e).getRight()).getValue();
            if ("TABLE_SCHEMA".equalsIgnoreCase(column)) {
                schemaName = String.valueOf(value);
            } else if ("TABLE_NAME".equalsIgnoreCase(column)) {
                tableName = String.valueOf(value);
            }
        }
    }

    public abstract ResultCursor open() throws Exception;
}
