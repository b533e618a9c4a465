package DraleNix;

/** The value list of x IN ('A', 'B'). */
public class ValueList extends Expression {
    private final ObjectList<Expression> values;

    public ValueList(ObjectList<Expression> values) {
        this.values = values;
    }

    public ObjectList<Expression> getValues() {
        return values;
    }

    @Override
    public boolean isConstant() {
        for (Expression e : values) {
            if (!e.isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public SyntaxNode getNode() {
        return () -> NodeType.VALUE;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
        for (Expression e : values) {
            e.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        ObjectList<Expression> copy = new ObjectList<Expression>();
        for (Expression e : values) {
            copy.add((Expression) e.clone());
        }
        return new ValueList(copy);
    }

    @Override
    protected void copyFrom(Expression source) {
    }
}
