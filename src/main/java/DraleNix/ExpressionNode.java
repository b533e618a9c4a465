package DraleNix;

/** A select-list column computed by an expression. */
public class ExpressionNode extends TableNode {
    private final Expression expression;

    public ExpressionNode(String name, SqlQuery table, Expression expression) {
        super(name, table);
        this.expression = expression;
    }

    @Override
    public Expression getInner() {
        return expression;
    }
}
