package DraleNix;

/** A statement's SQL text with its parsed statement tree. */
public class Binding implements Cloneable {
    private final String text;
    private QueryInfo queryInfo;

    public Binding(String text) {
        this.text = text;
    }

    public Binding(Node node) {
        this.text = node.getText();
        this.queryInfo = new QueryInfo(node);
    }

    public Binding(String text, Object statement, StatementKind kind) {
        this(text);
    }

    public static Binding fromSql(String text) {
        return of(text);
    }

    public static Binding of(String text) {
        return new Binding(text);
    }

    public String getText() {
        return text;
    }

    public QueryInfo getQueryInfo() {
        if (queryInfo == null) {
            queryInfo = QueryInfo.of(text);
        }
        return queryInfo;
    }

    public ConnectionRequest getStatement() {
        return getQueryInfo().getRequest();
    }

    /** The SELECT of the statement, or null. */
    public Node getQuery() {
        return getStatement() instanceof Node ? (Node) getStatement() : null;
    }

    public void rewrite(RewriteContext rules, RewriteContext context) throws Exception {
        if (rules.isEnabled(RewriteRule.FixUniqueAlias) && getQuery() != null) {
            new UniqueAliasRewriter(getQuery().getColumns()).apply(this);
        }
    }

    @Override
    public Object clone() {
        if (text == null && getQuery() != null) {
            return new Binding((Node) getQuery().clone());
        }
        return new Binding(text);
    }
}
