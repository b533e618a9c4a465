package DraleNix;

public interface SyntaxNode {
    NodeType getType();
}
