package DraleNix;

import java.sql.Connection;

/** A data source of the remoting server: the driver connection opened over a connection string. */
public class RemotingDataSource implements ServedDataSource {
    private final ConnectionRef connectionRef;

    public RemotingDataSource(ConnectionRef connectionRef, String driverClass, String connectionString) {
        this.connectionRef = connectionRef;
    }

    public Connection getConnection() {
        return ((DriverConnectionRef) connectionRef).getConnection();
    }
}
