package DraleNix;

public class QueryRequest {
    private final QueryInfo queryInfo;
    private final int kind;
    private Binding binding;

    public QueryRequest(QueryInfo queryInfo, int kind) {
        this.queryInfo = queryInfo;
        this.kind = kind;
    }

    public QueryRequest(Binding binding, int kind) {
        this(QueryInfo.of(binding.getText()), kind);
        this.binding = binding;
    }

    public Binding getBinding() { return binding; }

    public QueryInfo getQueryInfo() { return queryInfo; }
    public int getKind() { return kind; }
}
