package DraleNix;

import java.util.List;

/**
 * A walker that runs each StatementKind.OperationExpression it visits
 * and adds any exceptions to the exception list.
 *
 */
final class ExceptionCollector extends StatementWalker
{
    private List<Exception> exceptions;

    /**
     * Constructor.
     *
     * @param eventManager The event manager for this walker.
     * @param exceptions The list to hold exceptions.
     */
    public ExceptionCollector(
        final EventManager eventManager,
        final List<Exception> exceptions)
    {
        // The walker is limited to OperationExpression statements.
        super(StatementKind.OperationExpression, eventManager);

        this.exceptions = exceptions;
    }

    /**
     * Add any exceptions encountered to the exception list.
     *
     * @param action The operation expression to process.
     */
    @Override
    protected void process(final SyntaxNode action)
    {
        try
        {
            // A new runner for each node, so no state carries over between operations.
            OperationRunner processor = new OperationRunner();
            processor.run(new QueryInfo(action));
        }
        catch (Exception ex)
        {
            // Exceptions are collected rather than thrown, so one failing operation does not stop
            // the walk.
            this.exceptions.add(ex);
        }
    }

	@Override
	protected boolean accepts(SyntaxNode rNode) {
		// Returns false for every SyntaxNode that is neither a Node nor an OperationNode.
		if (rNode instanceof Node || rNode instanceof OperationNode) {
			return true;
		}
		return false;
	}
}
