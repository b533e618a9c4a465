package DraleNix;

/** An ORDER BY expression. */
public class OrderByItem {
    private final Expression expression;

    public OrderByItem(Expression expression) {
        this.expression = expression;
    }

    @Override
    public String toString() {
        return expression instanceof ColumnReference ? ((ColumnReference) expression).getName() : String.valueOf(expression);
    }
}
