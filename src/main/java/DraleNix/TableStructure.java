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

    public FieldMetadata getColumnAt(int index) throws FormatException {
        if (index < 0 || index >= columns.size()) {
            throw new FormatException("Core", "Invalid column index: " + index + ".");
        }
        return columns.get(index);
    }

    public FieldMetadata getColumnNamed(String name) throws FormatException {
        for (FieldMetadata column : columns) {
            if (column.getColumnName() != null && column.getColumnName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        throw new FormatException("Core", "Unable to find the column '" + name + "'.");
    }
}
