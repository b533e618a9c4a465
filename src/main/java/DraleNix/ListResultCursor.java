package DraleNix;

import java.util.List;

/** Reads a list of rows, each column looked up by the name of its field definition. */
public class ListResultCursor implements ResultCursor {
    private final FieldDef[] columns;
    private final List<OutputSink> rows;
    private final Object owner;
    private int cursor = -1;

    public ListResultCursor(FieldDef[] columns, List rows, Object owner) {
        this.columns = columns;
        this.rows = rows;
        this.owner = owner;
    }

    @Override
    public FieldMetadata[] getColumns() {
        FieldMetadata[] m = new FieldMetadata[columns.length];
        for (int i = 0; i < columns.length; i++) {
            m[i] = new FieldMetadata(null, null, null, columns[i].getName(), columns[i].getName(), java.sql.Types.VARCHAR, columns[i].getLength());
        }
        return m;
    }

    @Override
    public boolean hasMoreRows() {
        return ++cursor < rows.size();
    }

    @Override
    public Object getValue(int index, int sqlType) {
        return getValueAt(index);
    }

    @Override
    public Object getValueAt(int index) {
        return rows.get(cursor).get(columns[index].getName());
    }

    @Override
    public void close() {
        cursor = rows.size();
    }
}
