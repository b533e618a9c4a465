package DraleNix;

/** Converts SQL values for the scalar functions. */
public class TypeConverter {
    public String asString(Object value, String dflt) {
        if (value == null) return dflt;
        if (value instanceof byte[]) return new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8);
        return value.toString();
    }
}
