package DraleNix;

/** A literal operand of a row source. */
public class LiteralNode {
    private final LiteralType type;
    private final Object value;

    public LiteralNode(LiteralType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Object getValue() {
        return type == LiteralType.NULL ? null : value;
    }
}
