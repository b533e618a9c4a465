package DraleNix;

import java.util.List;

/** One step of a chain of statement visitors; by default a statement is handed to the parent step. */
public abstract class BaseVisitor {
    protected final BaseVisitor parent;
    protected final List<Exception> errors;

    protected BaseVisitor(BaseVisitor parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    public void visit(ConnectionRequest node, VisitorContext context) throws Exception {
        if (parent != null) {
            parent.visit(node, context);
        }
    }
}
