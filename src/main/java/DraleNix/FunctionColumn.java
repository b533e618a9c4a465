package DraleNix;

/** A scalar function call in a select list, e.g. LOWER(MAKTX) AS L. */
public class FunctionColumn extends ColumnReference {
    private final ObjectList<Expression> arguments;

    public FunctionColumn(String name, String alias, ObjectList<Expression> arguments) {
        super(name, alias);
        this.arguments = arguments == null ? new ObjectList<Expression>() : arguments;
    }

    public ObjectList<Expression> getArguments() {
        return arguments;
    }

    @Override
    public boolean matches(String name) {
        return name != null && name.equalsIgnoreCase(getAlias());
    }

    @Override
    public boolean isComputed() {
        return true;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        for (Expression e : arguments) {
            e.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        FunctionColumn c = new FunctionColumn(getName(), getAlias(), arguments);
        c.copyFrom(this);
        return c;
    }
}
