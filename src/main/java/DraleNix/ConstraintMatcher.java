package DraleNix;

final class ConstraintMatcher implements JoinMatcher {

    private TableComparer comparer;

    public ConstraintMatcher() {
        comparer = new TableComparer();
    }

    @Override
    public boolean matches(ColumnReference jri1, ColumnReference jri2) {
        if(!comparer.sameTable(jri1.getTable(), jri2.getTable())) {
            return false;
        } else {
            // either side may reference the other
            boolean result = StringUtil.equalsIgnoreCase(jri1.getColumn(), jri2.getReferencedColumn());
            result |= StringUtil.equalsIgnoreCase(jri2.getColumn(), jri1.getReferencedColumn());
            return result;
        }
    }
}
