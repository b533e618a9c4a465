package DraleNix;

/** Finds an x IN (SELECT ...) comparison. */
public class MatchVisitor implements ExpressionVisitor {
    private boolean matched;

    @Override
    public void visit(Expression e) {
        if (e instanceof Comparison && ((Comparison) e).getOperator() == ComparisonOperator.IN && ((Comparison) e).getRight() instanceof SubQuery) {
            matched = true;
        }
    }

    public boolean isMatched() {
        return matched;
    }
}
