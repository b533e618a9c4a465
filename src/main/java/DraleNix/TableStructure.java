package DraleNix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableStructure {
    private final List<FieldMetadata> columns;

    public TableStructure(FieldMetadata[] columns) {
        this.columns = new ArrayList<FieldMetadata>(Arrays.asList(columns));
    }

    public void addColumn(FieldMetadata column) { columns.add(column); }
    public void removeColumn(FieldMetadata column) { columns.remove(column); }
    public int indexOf(FieldMetadata column) { return columns.indexOf(column); }
    public void replaceColumn(int index, FieldMetadata column) { columns.set(index, column); }
    public FieldMetadata[] getColumns() { return columns.toArray(new FieldMetadata[0]); }
}
