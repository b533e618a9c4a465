package DraleNix;

public enum LogicalOperator {
    And, Or
}
