package DraleNix;

public class SqlStatement extends QueryRequest {
    public SqlStatement(Binding binding, int kind) {
        super(binding, kind);
    }
}
