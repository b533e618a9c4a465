package DraleNix;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;

/** java.sql.ResultSet over the rows of an SAP operation: its columns (ColumnMeta) and text values. */
public class SapResultSet extends ProxyHandler {
    private final Statement statement;
    private final ColumnMeta[] columns;
    private final List<String[]> rows;
    private int position = -1;
    private boolean wasNull;
    private boolean closed;

    public SapResultSet(Statement statement, ColumnMeta[] columns, List<String[]> rows) {
        this.statement = statement;
        this.columns = columns;
        this.rows = rows;
    }

    public ResultSet getResultSet() {
        return proxy(ResultSet.class);
    }

    public boolean next() throws SQLException {
        check();
        if (position < rows.size()) {
            position++;
        }
        return position < rows.size();
    }

    public void close() { closed = true; }
    public boolean isClosed() { return closed; }
    public Statement getStatement() { return statement; }
    public boolean wasNull() { return wasNull; }
    public java.sql.SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }
    public int getRow() { return position >= 0 && position < rows.size() ? position + 1 : 0; }
    public boolean isBeforeFirst() { return position < 0 && !rows.isEmpty(); }
    public boolean isAfterLast() { return position >= rows.size() && !rows.isEmpty(); }
    public int getType() { return ResultSet.TYPE_FORWARD_ONLY; }
    public int getConcurrency() { return ResultSet.CONCUR_READ_ONLY; }
    public int getHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
    public void setFetchDirection(int direction) { }
    public int getFetchSize() { return 0; }
    public void setFetchSize(int rows) { }

    public ResultSetMetaData getMetaData() {
        return new ColumnMetaData(columns);
    }

    public int findColumn(String label) throws SQLException {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getDisplayName().equalsIgnoreCase(label) || columns[i].getName().equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        throw new SQLException("The column '" + label + "' is not in the result.", "42S22");
    }

    private void check() throws SQLException {
        if (closed) {
            throw new SQLException("The result set is closed.");
        }
    }

    public String getString(int i) throws SQLException {
        check();
        if (position < 0 || position >= rows.size()) {
            throw new SQLException("The result set has no current row.");
        }
        if (i < 1 || i > columns.length) {
            throw new SQLException("The column index " + i + " is out of range.", "07009");
        }
        String v = rows.get(position)[i - 1];
        wasNull = v == null;
        return v;
    }

    public String getString(String label) throws SQLException { return getString(findColumn(label)); }

    public Object getObject(int i) throws SQLException {
        String v = getString(i);
        if (v == null) {
            return null;
        }
        switch (columns[i - 1].getDataType()) {
            case java.sql.Types.INTEGER: return Integer.valueOf(v.trim());
            case java.sql.Types.BIGINT: return Long.valueOf(v.trim());
            case java.sql.Types.DOUBLE: return Double.valueOf(v.trim());
            case java.sql.Types.DECIMAL: return new BigDecimal(v.trim());
            case java.sql.Types.DATE: return Date.valueOf(v);
            case java.sql.Types.TIME: return Time.valueOf(v);
            case java.sql.Types.TIMESTAMP: return getTimestamp(i);
            case java.sql.Types.BOOLEAN: return getBoolean(i);
            case java.sql.Types.BINARY: case java.sql.Types.VARBINARY: case java.sql.Types.LONGVARBINARY: case java.sql.Types.BLOB: return HexUtil.decode(v);
            default: return v;
        }
    }

    public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }

    private String number(int i) throws SQLException {
        String v = getString(i);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    public int getInt(int i) throws SQLException { String v = number(i); return v == null ? 0 : new BigDecimal(v).intValue(); }
    public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
    public long getLong(int i) throws SQLException { String v = number(i); return v == null ? 0 : new BigDecimal(v).longValue(); }
    public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
    public short getShort(int i) throws SQLException { return (short) getInt(i); }
    public double getDouble(int i) throws SQLException { String v = number(i); return v == null ? 0 : Double.parseDouble(v); }
    public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
    public float getFloat(int i) throws SQLException { return (float) getDouble(i); }
    public BigDecimal getBigDecimal(int i) throws SQLException { String v = number(i); return v == null ? null : new BigDecimal(v); }
    public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
    public boolean getBoolean(int i) throws SQLException { String v = getString(i); return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equals("X")); }
    public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
    public byte[] getBytes(int i) throws SQLException { String v = getString(i); return v == null ? null : HexUtil.decode(v); }
    public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
    public Date getDate(int i) throws SQLException { String v = getString(i); return v == null ? null : Date.valueOf(v); }
    public Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
    public Time getTime(int i) throws SQLException { String v = getString(i); return v == null ? null : Time.valueOf(v); }
    public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
    public Timestamp getTimestamp(int i) throws SQLException { String v = getString(i); return v == null ? null : Timestamp.valueOf(v.length() == 10 ? v + " 00:00:00" : v); }
    public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }
}
