package DraleNix;

import java.util.ArrayList;
import java.util.List;

public class MemoryResultTable implements ResultCursor {
    private final FieldMetadata[] columns;
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private int position = -1;

    public MemoryResultTable(FieldMetadata[] columns) {
        this.columns = columns;
    }

    public void addRow(Object[] row) {
        rows.add(row);
    }

    public FieldMetadata[] getColumns() {
        return columns;
    }

    public boolean hasMoreRows() {
        if (position + 1 < rows.size()) {
            position++;
            return true;
        }
        position = rows.size();
        return false;
    }

    public Object getValue(int index, int sqlType) {
        return getValueAt(index);
    }

    public Object getValueAt(int index) {
        return rows.get(position)[index];
    }

    public void close() {
    }
}
