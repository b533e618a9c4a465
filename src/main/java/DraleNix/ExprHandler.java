package DraleNix;

/** Computes a value for a row. */
public interface ExprHandler {
    Value evaluate(RowContext context) throws Exception;
}
