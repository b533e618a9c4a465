/*
 * Decides whether two column references are joined through a reference. Both must be in the same
 * table as judged by TableComparer, and either column must equal the other's referenced column,
 * ignoring case.
 */
package DraleNix;

final class ConstraintMatcher implements JoinMatcher {

    private TableComparer comparer;

    public ConstraintMatcher() {
        comparer = new TableComparer();
    }

    @Override
    public boolean matches(ColumnReference left, ColumnReference right) {
        if(!comparer.sameTable(left.getTable(), right.getTable())) {
            return false;
        } else {
            // either side may reference the other
            boolean result = StringUtil.equalsIgnoreCase(left.getColumn(), right.getReferencedColumn());
            result |= StringUtil.equalsIgnoreCase(right.getColumn(), left.getReferencedColumn());
            return result;
        }
    }
}
