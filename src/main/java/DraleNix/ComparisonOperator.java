package DraleNix;

public enum ComparisonOperator {
    NONE, EQUAL, NOT_EQUAL, BIGGER, BIGGER_EQUAL, SMALLER, SMALLER_EQUAL, LIKE, IN, IS, IS_NOT
}
