package DraleNix;

/** A scalar subquery in a select list, as the rewriters build it. */
public class SubQueryField extends SubqueryColumnRef {
    public SubQueryField(String alias, SubQuery subQuery) {
        super(alias, subQuery);
    }
}
