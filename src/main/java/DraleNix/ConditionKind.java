package DraleNix;

/** The clause that keeps a query from being pushed down completely. */
public enum ConditionKind {
    SubSelect, Join, Where, Grouping, Having, OrderBy, Limit, Offset
}
