package DraleNix;

/** Runs the inner query of a subquery filter. */
public interface QueryScope {
    ResultCursor execute(String sql, boolean usePlaceholders, Request request) throws Exception;
}
