package DraleNix;

/** Decides whether two column references can be joined. */
public interface JoinMatcher {
    boolean matches(ColumnReference a, ColumnReference b);
}
