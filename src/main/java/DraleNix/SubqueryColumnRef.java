package DraleNix;

/** (SELECT ...) AS alias in a select list. */
public class SubqueryColumnRef extends ColumnReference implements SubqueryReference {
    private final SubQuery subQuery;

    public SubqueryColumnRef(String alias, SubQuery subQuery) {
        super(alias, alias);
        this.subQuery = subQuery;
    }

    @Override
    public SubquerySource getSource() {
        return subQuery;
    }

    @Override
    public Expression getParent() {
        return subQuery;
    }

    @Override
    public boolean matches(String name) {
        return name != null && name.equalsIgnoreCase(getAlias());
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        subQuery.accept(visitor);
    }

    @Override
    public Object clone() {
        SubqueryColumnRef c = new SubqueryColumnRef(getAlias(), (SubQuery) subQuery.clone());
        c.copyFrom(this);
        return c;
    }
}
