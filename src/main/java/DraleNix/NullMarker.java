package DraleNix;

/** The text a row holds for a SQL NULL. */
public final class NullMarker {
    public static final String NULL_VALUE = "\u0000NULL\u0000";

    private NullMarker() {
    }
}
