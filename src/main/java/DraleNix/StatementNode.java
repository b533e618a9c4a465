package DraleNix;

/** A statement a rewrite chain works on. */
public interface StatementNode {
}
