package DraleNix;

import java.util.EnumSet;

/** The rewrites enabled for a statement. */
public class RewriteContext {
    private final EnumSet<RewriteRule> enabled = EnumSet.noneOf(RewriteRule.class);

    public RewriteContext(RewriteRule... rules) {
        for (RewriteRule r : rules) {
            enabled.add(r);
        }
    }

    public boolean isEnabled(RewriteRule rule) {
        return enabled.contains(rule);
    }
}
