package DraleNix;

/** The value of a constant expression, or none. */
public final class ValueHolder {
    private static final ValueHolder EMPTY = new ValueHolder(null);
    private final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public static ValueHolder empty() {
        return EMPTY;
    }

    public Object getValue() {
        return value;
    }

    public boolean isEmpty() {
        return value == null;
    }
}
