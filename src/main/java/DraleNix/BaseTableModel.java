package DraleNix;

/** Rows of a result cursor with the columns they are shown under. */
public abstract class BaseTableModel {
    protected final SessionContext2 context;
    protected final ResultCursor cursor;
    protected ColumnMeta[] columns;

    protected BaseTableModel(SessionContext2 context, ResultCursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }
}
