package DraleNix;

/** A forward-only set of rows read by column index. */
public abstract class RecordSetBase {
    public abstract int findColumn(String name);

    public abstract boolean next() throws ApiException;

    public abstract String[] getColumnNames();

    public abstract int getRowCount() throws ApiException;

    public abstract boolean hasValue(int column) throws ApiException;

    public abstract String getString(int column) throws ApiException;

    public abstract int readBytes(int column, byte[] buffer, int offset, int length) throws ApiException;

    public abstract void close() throws ApiException;
}
