package DraleNix;

public class QueryRequest {
    private QueryInfo queryInfo;
    private final int kind;
    private Binding binding;

    public QueryRequest(QueryInfo queryInfo, int kind) {
        this.queryInfo = queryInfo;
        this.kind = kind;
    }

    public QueryRequest(Binding binding, int kind) {
        this(binding.getQueryInfo(), kind);
        this.binding = binding;
    }

    public Binding getBinding() { return binding; }

    public QueryInfo getQueryInfo() { return queryInfo; }
    public int getKind() { return kind; }
    public int getMode() { return kind; }

    public void setBinding(Binding binding) {
        this.binding = binding;
        this.queryInfo = binding.getQueryInfo();
    }
}
