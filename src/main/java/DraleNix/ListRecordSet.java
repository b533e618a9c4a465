/*
 * Presents a list of OutputSink rows as a forward-only record set, whose column names and
 * positions come from the first row's index map. next() moves a cursor over the list, and the
 * value getters read the current row.
 */
package DraleNix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class ListRecordSet<T extends List<OutputSink>> extends RecordSetBase {

    private int rowCount;
    
    private T rows;
    
    private String[] columnNames;
    
    /**
     * Maps column name to position, taken from the first row only; null when the list is null or
     * empty.
     */
    private HashMap columnIndex;
    
    /**
     * Starts before the first row, so the first next() lands on row 0.
     */
    private int cursor = -1;
    
    private OutputSink currentRow;
    
    public ListRecordSet(T rows) throws Exception {
        this.rows = rows;
        if (this.rows != null && this.rows.size() > 0){
            rowCount = this.rows.size();
            columnIndex = getRow(0).getIndexMap();
        }
        else {
            rowCount = 0;
            columnIndex = null;
        }
        // Names are sorted by position, so they come out in column order; for example, {name=1,
        // id=0} gives [id, name].
        columnNames = keysOf(columnIndex);
        if (columnIndex != null) java.util.Arrays.sort(columnNames, (a, b) -> (Integer) columnIndex.get(a) - (Integer) columnIndex.get(b));
    }

    @Override
    public int findColumn(String name) {
        if (columnIndex == null)
            return -1;
        if (columnIndex.containsKey(name))
            return (Integer)columnIndex.get(name);
        // Falls back to the lowercased name, so a mixed-case request still matches a lowercase
        // key.
        name = name.toLowerCase();
        if (columnIndex.containsKey(name))
            return (Integer)columnIndex.get(name);
        return -1;
    }

    @Override
    public boolean next() {
        cursor++;
        if (cursor < rowCount){
            currentRow = getRow(cursor);
            return true;
        }
        return false;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public int getRowCount() throws ApiException {
        return rowCount;
    }

    @Override
    public boolean hasValue(int column) throws ApiException{
        // Before the first next() there is no current row, and this reports true.
        if (currentRow != null){
            return currentRow.getValue(column) != null;
        }
        return true;
    }
    @Override
    public String getString(int column) throws ApiException {
        String value;
        if (currentRow != null){
            value = currentRow.getValue(column);
            // A row's null marker is reported to callers as null.
            if (NullMarker.NULL_VALUE.equals(value))
                return null;
            return value;
        }
        return null;
    }

    @Override
    public int readBytes(int column, byte[] buffer, int offset, int length)
            throws ApiException {
        throw UnsupportedException.create("", "Not Implemented.");
    }
    
    private OutputSink getRow(int pos) {
        return rows.get(pos);
    }
    
    @Override
    public void close() throws ApiException{
        // Drops only the list reference; rowCount and the column data stay as they were.
        rows = null;
    }
    
    private String[] keysOf(HashMap map){
        if (map != null){
            Iterator i = map.keySet().iterator();
            String[] s = new String[map.keySet().size()];
            int pos = 0;
            while (i.hasNext()){
                s[pos]  = (String)i.next();
                pos++;
            }
            return s;
        }
        return new String[0];
    }

}
