package DraleNix;

/** A function or aggregate call in a statement, e.g. COUNT(*), LOWER(MAKTX): its name, alias and arguments. */
public class Locator extends ColumnReference {
    private final ObjectList<Expression> children;

    public Locator(String name, String alias, ObjectList<Expression> children) {
        super(name, alias);
        this.children = children == null ? new ObjectList<Expression>() : children;
    }

    public ObjectList<Expression> getChildren() {
        return children;
    }

    @Override
    public boolean matches(String name) {
        return name != null && (name.equalsIgnoreCase(getAlias()) || name.equalsIgnoreCase(getName()));
    }

    @Override
    public boolean isComputed() {
        return true;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        for (Expression e : children) {
            e.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        ObjectList<Expression> copy = new ObjectList<Expression>();
        for (Expression e : children) {
            copy.add((Expression) e.clone());
        }
        Locator c = new Locator(getName(), getAlias(), copy);
        c.copyFrom(this);
        return c;
    }
}
