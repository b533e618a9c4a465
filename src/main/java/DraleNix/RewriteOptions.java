package DraleNix;

import java.util.EnumSet;

/** Collects the rewrite rules to run on a statement. */
public class RewriteOptions {
    private final EnumSet<RewriteRule> rules = EnumSet.noneOf(RewriteRule.class);

    public RewriteOptions set(RewriteRule rule, boolean enabled) {
        if (enabled) {
            rules.add(rule);
        } else {
            rules.remove(rule);
        }
        return this;
    }

    public RewriteContext build() {
        return new RewriteContext(rules.toArray(new RewriteRule[0]));
    }
}
