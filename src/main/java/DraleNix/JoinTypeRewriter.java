package DraleNix;

import java.util.List;

/** Gives the join an IN (SELECT ...) becomes: SEMI, or ANTI for NOT IN. */
class JoinTypeRewriter {
    protected final RewriteRule rule;
    protected final List<Exception> errors;

    JoinTypeRewriter(RewriteRule rule, Object parent, List<Exception> errors) {
        this.rule = rule;
        this.errors = errors;
    }

    String joinType(boolean negated) {
        return negated ? "ANTI" : "SEMI";
    }
}
