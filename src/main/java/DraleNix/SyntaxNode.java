package DraleNix;

public interface SyntaxNode {
}
