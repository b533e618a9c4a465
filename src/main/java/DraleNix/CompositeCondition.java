package DraleNix;

/** The AND / OR node the statement builders create; read as an AndCondition. */
public class CompositeCondition extends AndCondition {
    public CompositeCondition(Condition left, LogicalOperator operator, Condition right) {
        super(left, operator, right);
    }
}
