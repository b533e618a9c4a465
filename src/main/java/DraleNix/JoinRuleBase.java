package DraleNix;

/** A rewrite step that turns filters into joins. */
public abstract class JoinRuleBase extends RewriteStep {
    protected final RewriteContext target;

    protected JoinRuleBase(RewriteRule rule, RewriteContext context) {
        super(rule, context);
        this.target = context;
    }

    protected abstract void execute(ConnectionRequest stmt);

    protected abstract boolean check(ConnectionRequest stmt);

    @Override
    protected final void process(ConnectionRequest stmt) {
        execute(stmt);
    }

    @Override
    protected final boolean appliesTo(ConnectionRequest stmt) {
        return check(stmt);
    }
}
