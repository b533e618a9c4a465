package DraleNix;

public interface SyntaxNode {
    NodeType getType();

    /** The node's value as text (a literal's text), else dflt. */
    default String getValue(String dflt) throws Exception {
        return dflt;
    }

    /** The node's value as a date and time (a literal's text parsed), else null. */
    default DateTimeValue evaluate(DateTimeValue now) throws Exception {
        String text = getValue(null);
        return text == null ? null : DateTimeValue.of(text);
    }
}
