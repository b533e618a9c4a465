package DraleNix;

import java.util.Objects;

/** A value with its java.sql.Types code; equal values are one member of a ValueSet. */
public class TypedValue implements SqlValue {
    private final Object value;
    private final int type;

    public TypedValue(Object value, int type) {
        this.value = value;
        this.type = type;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypedValue && Objects.equals(value, ((TypedValue) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
