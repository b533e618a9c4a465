package DraleNix;

/** A term of an expression that a resolver may look up. */
public interface Term {
}
