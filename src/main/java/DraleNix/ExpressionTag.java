package DraleNix;

/** The dialect a routine statement (EXEC name ...) is parsed for. */
public interface ExpressionTag extends NodeFactory {
}
