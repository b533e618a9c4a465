package DraleNix;

/** A table joined to another: JOIN query ON condition. */
public class QueryRelation implements ColumnItem, JoinClause {
    private final SqlQuery query;
    private final String joinType;
    private final Condition condition;

    public QueryRelation(SqlQuery query, String joinType, Condition condition) {
        this.query = query;
        this.joinType = joinType;
        this.condition = condition;
    }

    public SqlQuery getQuery() {
        return query;
    }

    @Override
    public SqlQuery getRef() {
        return query;
    }

    public String getJoinType() {
        return joinType;
    }

    public Condition getCondition() {
        return condition;
    }
}
