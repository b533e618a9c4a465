package DraleNix;

public interface Chunk {
    FieldMetadata[] getColumns() throws Exception;

    boolean hasMoreRows() throws Exception;

    Object getValue(int index, int sqlType) throws Exception;

    Object getValueAt(int index) throws Exception;

    void close() throws Exception;

    default FieldMetadata[] getMetadata() throws Exception {
        return getColumns();
    }

    default boolean next() throws Exception {
        return hasMoreRows();
    }
}
