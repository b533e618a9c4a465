package DraleNix;

/** What a column resolver reads: the FROM table and the select list. */
public class ResolverMetadata {
    private final SqlQuery table;
    private final ObjectList<ColumnReference> columns;

    public ResolverMetadata(SqlQuery table, ObjectList<ColumnReference> columns) {
        this.table = table;
        this.columns = columns;
    }
}
