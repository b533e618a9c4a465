/*
 * A Distinct rewrite step: it applies only when a DuplicateFinder visit reports a match, then runs
 * a DistinctProcessor over the statement. Visitor errors are added to the shared list instead of
 * thrown.
 */
package DraleNix;

import java.util.List;

final class DistinctRewriter extends RewriteStep {
	private List<Exception> errors;

	public DistinctRewriter(RewriteContext parent, List<Exception> errors) {
		super(RewriteRule.Distinct, parent);
		this.errors = errors;
	}

	@Override
	protected void process(ConnectionRequest stmt) {
		DistinctHandler handler = new DistinctHandler(null, errors);
		DistinctProcessor processor = new DistinctProcessor(handler, errors, true);
		processor.apply((Node)stmt, context);
	}

	@Override
	protected boolean appliesTo(ConnectionRequest stmt) {
		DuplicateFinder finder = new DuplicateFinder();
		try {
			stmt.accept(finder);
		} catch (Exception e) {
			errors.add(e);
		}
		return finder.found();
	}
}
