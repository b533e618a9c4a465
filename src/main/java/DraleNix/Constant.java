package DraleNix;

/** A literal value, NULL or a parameter marker (?, @p1) in a statement. */
public class Constant extends Expression implements SyntaxNode {
    private final Object value;
    private final ValueType valueType;
    private int dataType = java.sql.Types.VARCHAR;

    public Constant(Object value) {
        this.value = value;
        this.valueType = value == null ? ValueType.NULL : value instanceof Number ? ValueType.NUMBER
                : isParameter(value.toString()) ? ValueType.PARAMETER : ValueType.STRING;
    }

    public Constant(Object value, int dataType) {
        this(value);
        this.dataType = dataType;
    }

    public Constant(SqlType type, Object value) {
        this(value, type.getTypeCode());
    }

    protected Constant(Object value, ValueType valueType) {
        this.value = value;
        this.valueType = valueType;
    }

    public Constant(LiteralValue literal) {
        this(literal.getValue(), literal.getValueType());
        this.dataType = literal.getDataType();
    }

    private static boolean isParameter(String s) {
        return s.equals("?") || (s.length() > 1 && s.charAt(0) == '@');
    }

    public Object getValue() {
        return value;
    }

    /** The java.sql.Types code given with the value (VARCHAR when none was given). */
    public int getDataType() {
        return dataType;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public boolean isNull() {
        return valueType == ValueType.NULL;
    }

    /** The name a parameter marker stands for (@p1 gives p1), else null. */
    public String getColumnName() {
        return valueType == ValueType.PARAMETER && value.toString().startsWith("@") ? value.toString().substring(1) : null;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public SyntaxNode getNode() {
        return this;
    }

    @Override
    public NodeType getType() {
        return isNull() ? NodeType.NULL : NodeType.VALUE;
    }

    @Override
    public ValueHolder toValueHolder() {
        return new ValueHolder(value);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public Object clone() {
        return this;
    }

    @Override
    protected void copyFrom(Expression source) {
    }

    @Override
    public String toString() {
        return value == null ? "NULL" : value.toString();
    }

    @Override
    public String getValue(String dflt) {
        return value == null ? dflt : value.toString();
    }
}
