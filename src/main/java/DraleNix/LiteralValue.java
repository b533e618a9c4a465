package DraleNix;

/** A literal as written in the SQL text ('O''B' is held as O'B), or a parameter marker such as @p1. */
public class LiteralValue extends Constant {
    public LiteralValue(Object value) {
        super(value);
    }

    public LiteralValue(ValueType type, String text) {
        super(type == ValueType.NULL ? null : text, type);
    }
}
