package DraleNix;

/** Rows of a result cursor with the columns they are shown under. */
public abstract class BaseTableModel {
    protected final EngineConnection context;
    protected final ResultCursor cursor;
    protected ColumnMeta[] columns;

    protected BaseTableModel(EngineConnection context, ResultCursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }
}
