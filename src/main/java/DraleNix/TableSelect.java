package DraleNix;

/** A parsed SELECT on one table: columns, WHERE, GROUP BY, ORDER BY, and the rows skipped (OFFSET) and taken (LIMIT). */
public class TableSelect extends QueryNode {
    private int rowOffset;
    private int rowLimit;
    private final ObjectList<String[]> orderBy = new ObjectList<String[]>();
    private final ObjectList<Expression> groupBy = new ObjectList<Expression>();
    private String text;

    public TableSelect(SqlQuery table, ObjectList<ColumnReference> columns, Condition where) {
        this(table, columns, where, false);
    }

    public TableSelect(SqlQuery table, ObjectList<ColumnReference> columns, Condition where, boolean distinct) {
        super(columns, null, where, new ObjectList<RfcTableParam>(), new ObjectList<Expression>(), distinct, table,
                new ObjectList<Constant>(), false, null, null, false, null);
        if (table == null) {
            getQueries().clear();
        }
    }

    @Override
    public int getRowOffset() { return rowOffset; }
    @Override
    public int getRowLimit() { return rowLimit; }
    public void setRowOffset(int n) { rowOffset = n; }
    public void setRowLimit(int n) { rowLimit = n; }
    /** ORDER BY columns as {name or select-list position, "ASC"|"DESC"}. */
    public ObjectList<String[]> getOrderBy() { return orderBy; }
    public ObjectList<Expression> getGroupBy() { return groupBy; }
    /** The SQL text of this SELECT. */
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
