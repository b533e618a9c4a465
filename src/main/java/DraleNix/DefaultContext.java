package DraleNix;

public class DefaultContext implements Context {
    private final ConnectionHost host;
    private final QueryRequest request;

    public DefaultContext(ConnectionHost host, QueryRequest request) {
        this.host = host;
        this.request = request;
    }

    public QueryRequest getRequest() {
        return request;
    }

    public void close() {
    }

    public TaskSession getConnection() {
        return new TaskSession(null, new UserInfo(host == null ? null : host.getUser()));
    }
}
