package DraleNix;

/** A ? parameter used as a result column. */
public class Placeholder extends ColumnReference {
    public Placeholder(String alias) {
        super("?", alias);
    }

    @Override
    public boolean matches(String name) {
        return name != null && name.equalsIgnoreCase(getAlias());
    }

    @Override
    public Object clone() {
        Placeholder c = new Placeholder(getAlias());
        c.copyFrom(this);
        return c;
    }
}
