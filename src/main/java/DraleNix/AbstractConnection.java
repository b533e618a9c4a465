package DraleNix;

import java.lang.reflect.InvocationHandler;

public abstract class AbstractConnection {
    protected DataProvider connection;
    protected EngineConnection session;
    protected InvocationHandler handler;
    protected DataProvider proxy;

    public abstract void createProxy();

    public abstract void testConnection() throws Exception;

    public abstract void connect() throws Exception;

    public abstract void disconnect() throws Exception;

    public abstract void close() throws Exception;

    public abstract boolean isAutoCommit() throws Exception;

    public abstract void setAutoCommit(boolean autoCommit) throws Exception;

    public abstract int getIsolationLevel() throws Exception;

    public abstract void setIsolationLevel(int isolationLevel) throws Exception;

    public abstract void beginTransaction() throws Exception;

    public abstract void commit() throws Exception;

    public abstract void rollback() throws Exception;

    protected Context rebindContext(QueryRequest statement) throws Exception {
        return connection.createQuery(statement);
    }
}
