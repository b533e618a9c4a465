package DraleNix;

public class SqlStatement extends QueryRequest {
    private final Binding binding;

    public SqlStatement(Binding binding, int kind) {
        super(QueryInfo.of(binding.getText()), kind);
        this.binding = binding;
    }

    public Binding getBinding() {
        return binding;
    }
}
