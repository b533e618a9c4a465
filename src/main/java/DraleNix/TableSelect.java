package DraleNix;

/** A parsed SELECT on one table: columns, WHERE, ORDER BY, and the rows skipped (OFFSET) and taken (LIMIT). */
public class TableSelect extends QueryNode {
    private int maxRows;
    private int totalRows;
    private final ObjectList<String[]> orderBy = new ObjectList<String[]>();

    public TableSelect(SqlQuery table, ObjectList<ColumnReference> columns, Condition where) {
        super((NodeFactory) null);
        setPrimaryQuery(table);
        setColumns(columns);
        setCondition(where);
    }

    @Override
    public int getMaxRows() { return maxRows; }
    @Override
    public int getTotalRows() { return totalRows; }
    public void setMaxRows(int n) { maxRows = n; }
    public void setTotalRows(int n) { totalRows = n; }
    /** ORDER BY columns as {name, "ASC"|"DESC"}. */
    public ObjectList<String[]> getOrderBy() { return orderBy; }
}
