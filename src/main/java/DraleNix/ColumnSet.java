package DraleNix;

public interface ColumnSet {
    int getColumnCount();

    ColumnMeta getColumn(int i);

    default String getName(int i) { return getColumn(i).getName(); }

    default int getType(int i) { return getColumn(i).getDataType(); }

    default String getAttribute(int i, String key) { return getColumn(i).getAttribute(key); }

    default String getColumnProperty(int i, String key) { return getAttribute(i, key); }
}
