package DraleNix;

/** The prepare request of a procedure call: the procedure's name as the query, the call kind. */
public class ProcedureCall extends QueryRequest {
    public ProcedureCall(ProcedureStatement statement, int kind, Object options, Object binding) {
        super(QueryInfo.of(statement.getName()), kind);
    }
}
