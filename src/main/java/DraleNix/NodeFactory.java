package DraleNix;

/** The SQL dialect a SELECT is built for; its create reads the dialect's own clauses. */
public interface NodeFactory extends CommandFactory {
}
