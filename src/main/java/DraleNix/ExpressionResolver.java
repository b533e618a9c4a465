package DraleNix;

/** Resolves references (e.g. ORDER BY aliases) to the expressions they stand for. */
public interface ExpressionResolver {
    boolean matches(Expression expr, Expression alias);

    Expression resolve(Expression expr, Expression alias);
}
