package DraleNix;

/** A data provider that belongs to a connection. */
public abstract class ResultSetImpl implements DataProvider {
    protected final ConnectionRef connection;

    protected ResultSetImpl(ConnectionRef connection) {
        this.connection = connection;
    }

    public ConnectionRef getConnection() {
        return connection;
    }
}
