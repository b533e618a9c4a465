package DraleNix;

/** One rewrite of a statement: applied when its rule is enabled and the statement has something to rewrite. */
public abstract class RewriteStep {
    protected final RewriteRule rule;
    protected final RewriteContext context;

    protected RewriteStep(RewriteRule rule, RewriteContext context) {
        this.rule = rule;
        this.context = context;
    }

    /** Returns whether the statement was rewritten. */
    public boolean run(ConnectionRequest stmt) {
        if (context != null && !context.isEnabled(rule)) {
            return false;
        }
        if (!appliesTo(stmt)) {
            return false;
        }
        process(stmt);
        return true;
    }

    /** Rewrites the statement. */
    protected abstract void process(ConnectionRequest stmt);

    /** Whether the statement has what this step rewrites. */
    protected abstract boolean appliesTo(ConnectionRequest stmt);
}
