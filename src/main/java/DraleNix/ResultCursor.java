package DraleNix;

public interface ResultCursor extends Chunk {
    default int getColumnCount() throws Exception {
        return getColumns().length;
    }

    default Object getValue(int index) throws Exception {
        return getValueAt(index);
    }
}
