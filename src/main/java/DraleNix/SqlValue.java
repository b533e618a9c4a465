package DraleNix;

/** A value read from a result. */
public interface SqlValue {
    boolean isNull();

    Object getValue();
}
