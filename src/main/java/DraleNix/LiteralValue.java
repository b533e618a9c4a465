package DraleNix;

/** A literal as written in the SQL text: its kind and its text ('O''B' is held as O'B). */
public class LiteralValue {
    private final ValueType type;
    private final String text;

    public LiteralValue(ValueType type, String text) {
        this.type = type;
        this.text = text;
    }

    public ValueType getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
