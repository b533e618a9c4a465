package DraleNix;

/** An operation expression of a statement. */
public interface OperationNode extends SyntaxNode {
}
