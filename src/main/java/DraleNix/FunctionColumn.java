package DraleNix;

/** A scalar function call in a select list, e.g. LOWER(MAKTX) AS L: TableAggregateFilter pushes it only where functions are supported. */
public class FunctionColumn extends ColumnReference {
    public FunctionColumn(String name, String alias) {
        super(name, alias);
    }

    @Override
    public boolean matches(String name) {
        return name != null && name.equalsIgnoreCase(getAlias());
    }

    @Override
    public Object clone() {
        FunctionColumn c = new FunctionColumn(getName(), getAlias());
        c.copyFrom(this);
        return c;
    }
}
