package DraleNix;

/** The SQL dialect a statement is built for. */
public interface NodeFactory {
}
