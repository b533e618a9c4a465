package DraleNix;

/** The statement rewrites the engine can apply. */
public enum RewriteRule {
    Distinct, SemiAntiJoinIN, FixUniqueAlias
}
