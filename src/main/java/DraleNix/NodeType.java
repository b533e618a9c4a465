package DraleNix;

public enum NodeType {
    NULL, VALUE, COLUMN, CONDITION, STATEMENT
}
