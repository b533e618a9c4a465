package DraleNix;

public final class ExpressionCopier {
    private ExpressionCopier() {
    }

    /** A copy of the expression; a field reference is bound by the rebinder, with its inner expression copied too. */
    public static Expression copy(Expression expr, Object context, QueryRebinder rebinder) {
        if (expr instanceof NamedFieldRef) {
            NamedFieldRef f = (NamedFieldRef) expr;
            Expression inner = f.getInner() == null ? null : copy(f.getInner(), context, rebinder);
            SqlQuery table = rebinder == null ? f.getTable() : rebinder.rebind(f.getTable());
            NamedFieldRef c = new NamedFieldRef(table, f.getName(), f.getAlias(), inner, f.isAliased());
            c.setMeta(f.getMeta());
            return c;
        }
        return expr == null ? null : (Expression) expr.clone();
    }
}
