package DraleNix;

public class QueryRequest {
    private final QueryInfo queryInfo;
    private final int kind;

    public QueryRequest(QueryInfo queryInfo, int kind) {
        this.queryInfo = queryInfo;
        this.kind = kind;
    }

    public QueryInfo getQueryInfo() { return queryInfo; }
    public int getKind() { return kind; }
}
