package DraleNix;

/** Runs an operation expression of a statement: it must stand for a valid statement. */
public class OperationRunner {
    public void run(QueryInfo query) throws Exception {
        ConnectionRequest request = query.getRequest();
        if (request == null || (request instanceof Node && !((Node) request).isValid())) {
            throw new FormatException("Core", "The operation expression is not a valid statement.");
        }
    }
}
