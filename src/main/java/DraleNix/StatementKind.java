package DraleNix;

public enum StatementKind {
    SELECT,
    UNKNOWN,
    OperationExpression
}
