package DraleNix;

/** A named parameter (@p1) used as a result column. */
public class ParamRef extends ColumnReference {
    public ParamRef(String name, String alias) {
        super(name, alias);
    }

    @Override
    public boolean matches(String name) {
        return name != null && (name.equalsIgnoreCase(getAlias()) || name.equalsIgnoreCase(getName()));
    }

    @Override
    public Object clone() {
        ParamRef c = new ParamRef(getName(), getAlias());
        c.copyFrom(this);
        return c;
    }
}
