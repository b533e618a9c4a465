package DraleNix;

/** The clauses of a SELECT as the push-down analysis reads them. */
public interface SelectNode {
    SelectSource getSource();

    Iterable<JoinClause> getJoins();

    Condition getWhere();

    Iterable<Expression> getGroupBy();

    Iterable<OrderByItem> getOrderBy();

    Expression getLimit();

    Expression getOffset();
}
