package DraleNix;

/** The row an expression is evaluated for. */
public interface RowContext {
    int getRowIndex();
}
