package DraleNix;

public enum OpType {
    SELECT, EXEC
}
