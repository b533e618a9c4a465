package DraleNix;

/** The rows of a statement's select list computed on the client over an input (one row for an input without columns). */
public class ComputedResult implements ResultCursor {
    private final EngineConnection settings;
    private final ConnectionRequest statement;
    private final Chunk input;
    private ColumnSchema schema;
    private FunctionBinder binder;
    private boolean lazy = true;
    private MemoryResultTable result;

    public ComputedResult(EngineConnection settings, ConnectionRequest statement, Chunk input) {
        this.settings = settings;
        this.statement = statement;
        this.input = input;
    }

    public void setSchema(ColumnSchema schema) {
        this.schema = schema;
    }

    public void setBinder(FunctionBinder binder) {
        this.binder = binder;
    }

    public void setLazy(boolean lazy) {
        this.lazy = lazy;
    }

    public void evaluate() throws Exception {
        Chunk source = input;
        if (schema == null || schema.getColumns().length == 0) {
            MemoryResultTable one = new MemoryResultTable(new FieldMetadata[0]);
            one.addRow(new Object[0]);
            source = one;
        }
        result = new Pipeline(settings, source).project(new RowEvaluator(), statement, false).build();
    }

    private MemoryResultTable result() throws Exception {
        if (result == null) {
            evaluate();
        }
        return result;
    }

    public FieldMetadata[] getColumns() throws Exception {
        return result().getColumns();
    }

    public boolean hasMoreRows() throws Exception {
        return result().hasMoreRows();
    }

    public Object getValue(int index, int sqlType) throws Exception {
        return result().getValue(index, sqlType);
    }

    public Object getValueAt(int index) throws Exception {
        return result().getValueAt(index);
    }

    public void close() throws Exception {
        if (input != null) {
            input.close();
        }
    }
}
