package DraleNix;

public interface ColumnSet {
    static ColumnSet of(java.util.List<ColumnMeta> columns) {
        return new ColumnSet() {
            public int getColumnCount() { return columns.size(); }
            public ColumnMeta getColumn(int i) { return columns.get(i); }
        };
    }

    default int getColumnCount() { return 0; }

    default ColumnMeta getColumn(int i) { throw new IndexOutOfBoundsException("No column " + i); }

    default String getName(int i) { return getColumn(i).getName(); }

    default int getType(int i) { return getColumn(i).getDataType(); }

    default String getAttribute(int i, String key) { return getColumn(i).getAttribute(key); }

    default String getColumnProperty(int i, String key) { return getAttribute(i, key); }
}
