/*
 * Join rewrite rule for SemiAntiJoinIN. check runs a MatchVisitor over a request and reports
 * whether it matched, and execute applies a nested chain of rewriters. Failures go into the shared
 * error list.
 */
package DraleNix;

import java.util.List;

final class ProcedureRunner extends JoinRuleBase {

    private List<Exception> errors;
    
    public ProcedureRunner(RewriteContext context, List<Exception> errors) {
        super(RewriteRule.SemiAntiJoinIN, context);
        this.errors = errors;
    }

    @Override
    protected void execute(ConnectionRequest connectionrequest) {
        // Each rewriter wraps the one built before it, with RewriteChain outermost; the request
        // must be a StatementNode or the cast fails.
        JoinTypeRewriter joinRewriter = new JoinTypeRewriter(RewriteRule.SemiAntiJoinIN, null, errors);
        FilterRewriter filterRewriter = new FilterRewriter(joinRewriter, errors);
        WrappingRewriter wrappingRewriter = new WrappingRewriter(filterRewriter, errors);
        RewriteChain chain = new RewriteChain(wrappingRewriter, errors);
        chain.apply((StatementNode) connectionrequest, target);
    }

    @Override
    protected boolean check(ConnectionRequest connectionrequest) {
        MatchVisitor visitor = new MatchVisitor();
        try {
            connectionrequest.accept(visitor);
        }
        catch(Exception exception) {
            // A visitor failure is recorded, and the visitor's match state is still returned.
            errors.add(exception);
        }
        return visitor.isMatched();
    }
}
