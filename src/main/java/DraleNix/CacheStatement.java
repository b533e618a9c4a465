package DraleNix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/** java.sql.Statement / PreparedStatement of an Offline connection: SQL, parameters and batches run on the cache database. */
public class CacheStatement extends ProxyHandler {
    private final SapErpConnection connection;
    private final CacheRouter cache;
    private final String sql;
    private ParameterList parameters = new ParameterList();
    private final java.util.List<String> batch = new java.util.ArrayList<String>();
    private ResultSet current;
    private int updateCount = -1;
    private boolean closed;

    public CacheStatement(SapErpConnection connection, CacheRouter cache, String sql) {
        this.connection = connection;
        this.cache = cache;
        this.sql = sql;
    }

    public PreparedStatement getStatement() {
        return proxy(PreparedStatement.class);
    }

    public boolean execute(String sql) throws SQLException {
        check();
        ResultCursor result = ProcedureStatement.isCall(sql) ? cache.exec(sql, parameters) : cache.run(sql, parameters);
        current = null;
        updateCount = -1;
        if (result instanceof UpdateResult) {
            updateCount = ((UpdateResult) result).getUpdateCount();
            return false;
        }
        try {
            current = CacheRouter.toResultSet(getStatement(), result);
        } catch (Exception ex) {
            throw CacheRouter.error(ex, "HY000");
        }
        return true;
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        execute(sql);
        return current;
    }

    public int executeUpdate(String sql) throws SQLException {
        execute(sql);
        return updateCount;
    }

    public boolean execute() throws SQLException {
        return execute(sql);
    }

    public ResultSet executeQuery() throws SQLException {
        return executeQuery(sql);
    }

    public int executeUpdate() throws SQLException {
        return executeUpdate(sql);
    }

    public void setObject(int index, Object value) throws SQLException {
        while (parameters.size() < index) {
            parameters.add(null);
        }
        int type = value == null ? Types.NULL : value instanceof Integer ? Types.INTEGER : value instanceof Long ? Types.BIGINT
                : value instanceof Double ? Types.DOUBLE : value instanceof java.math.BigDecimal ? Types.DECIMAL : value instanceof byte[]
                ? Types.BINARY : value instanceof java.sql.Timestamp ? Types.TIMESTAMP : Types.VARCHAR;
        parameters.set(index - 1, new DataParameter("p" + index, type, value));
    }

    public void setString(int index, String value) throws SQLException { setObject(index, value); }
    public void setInt(int index, int value) throws SQLException { setObject(index, value); }
    public void setLong(int index, long value) throws SQLException { setObject(index, value); }
    public void setDouble(int index, double value) throws SQLException { setObject(index, value); }
    public void setBigDecimal(int index, java.math.BigDecimal value) throws SQLException { setObject(index, value); }
    public void setBytes(int index, byte[] value) throws SQLException { setObject(index, value); }
    public void setTimestamp(int index, java.sql.Timestamp value) throws SQLException { setObject(index, value); }
    public void setNull(int index, int sqlType) throws SQLException { setObject(index, null); }
    public void clearParameters() { parameters = new ParameterList(); }

    public void addBatch(String sql) {
        batch.add(sql);
    }

    public void addBatch() throws SQLException {
        try {
            cache.database().addBatch(QueryInfo.of(sql), parameters);
        } catch (Exception ex) {
            throw CacheRouter.error(ex, "HY000");
        }
        parameters = new ParameterList();
    }

    /** Statement batches run each SQL; a PreparedStatement's batch runs on the cache database's prepared batch, then cleared. */
    public int[] executeBatch() throws SQLException {
        if (sql == null) {
            int[] counts = new int[batch.size()];
            for (int i = 0; i < counts.length; i++) {
                counts[i] = executeUpdate(batch.get(i));
            }
            batch.clear();
            return counts;
        }
        try {
            return cache.database().executeBatch();
        } catch (Exception ex) {
            throw CacheRouter.error(ex, "HY000");
        } finally {
            clearBatch();
        }
    }

    public void clearBatch() throws SQLException {
        batch.clear();
        try {
            cache.database().clearBatch();
        } catch (Exception ex) {
            throw CacheRouter.error(ex, "HY000");
        }
    }

    public ResultSet getResultSet() { return current; }
    public int getUpdateCount() { return updateCount; }
    public boolean getMoreResults() { current = null; updateCount = -1; return false; }
    public Connection getConnection() { return connection.getConnection(); }
    public void close() { closed = true; }
    public boolean isClosed() { return closed; }
    public java.sql.SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }

    private void check() throws SQLException {
        if (closed) {
            throw new SQLException("The statement is closed.");
        }
    }
}
