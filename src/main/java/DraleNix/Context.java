package DraleNix;

public interface Context {
    QueryRequest getRequest();

    default QueryRequest getStatement() {
        return getRequest();
    }

    void close() throws Exception;

    TaskSession getConnection();

    default String getSessionName() {
        return getConnection().getName();
    }
}
