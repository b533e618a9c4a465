package DraleNix;

/** Finds a SELECT DISTINCT that still reads its table directly. */
public class DuplicateFinder implements ExpressionVisitor {
    private boolean found;

    @Override
    public void visit(Node node) {
        if (DistinctHandler.applies(node)) {
            found = true;
        }
    }

    public boolean found() {
        return found;
    }
}
