package DraleNix;

public class BracketParams {
    private final SqlDialect dialect;
    private IdentifierQuoter quoter = IdentifierQuoter.DOUBLE_QUOTE;

    private BracketParams(SqlDialect dialect) {
        this.dialect = dialect;
    }

    public static BracketParams create(SqlDialect dialect) {
        return new BracketParams(dialect);
    }

    public void setQuoter(IdentifierQuoter quoter) { this.quoter = quoter; }
}
