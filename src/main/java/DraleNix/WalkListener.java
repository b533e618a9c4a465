package DraleNix;

/** Told of each part of a statement a walker passes. */
public interface WalkListener {
    void onNode(SyntaxNode node) throws Exception;
}
