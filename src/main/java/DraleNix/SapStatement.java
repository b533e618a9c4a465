package DraleNix;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/** java.sql.Statement: SELECT and EXEC run through the connection's SAP operations. */
public class SapStatement extends ProxyHandler {
    private final SapErpConnection connection;
    private ResultSet current;
    private boolean closed;
    private int maxRows;
    private int queryTimeout;

    public SapStatement(SapErpConnection connection) {
        this.connection = connection;
    }

    public Statement getStatement() {
        return proxy(Statement.class);
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        execute(sql);
        return current;
    }

    public boolean execute(String sql) throws SQLException {
        check();
        current = connection.query(sql, getStatement());
        return true;
    }

    public ResultSet getResultSet() { return current; }
    public int getUpdateCount() { return -1; }
    public boolean getMoreResults() { current = null; return false; }
    public boolean getMoreResults(int how) { return getMoreResults(); }
    public Connection getConnection() { return connection.getConnection(); }
    public void close() { closed = true; }
    public boolean isClosed() { return closed; }
    public int getMaxRows() { return maxRows; }
    public void setMaxRows(int max) { maxRows = max; }
    public int getQueryTimeout() { return queryTimeout; }
    public void setQueryTimeout(int seconds) { queryTimeout = seconds; }
    public int getFetchSize() { return 0; }
    public void setFetchSize(int rows) { }
    public void setEscapeProcessing(boolean enable) { }
    public SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }
    public int getResultSetType() { return ResultSet.TYPE_FORWARD_ONLY; }
    public int getResultSetConcurrency() { return ResultSet.CONCUR_READ_ONLY; }

    private void check() throws SQLException {
        if (closed) {
            throw new SQLException("The statement is closed.");
        }
    }
}
