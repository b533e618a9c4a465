package DraleNix;

/** An ExprHandler that is fed each row before it is evaluated. */
public interface RowSource extends ExprHandler {
    void fetchRow(Row row) throws Exception;
}
