package DraleNix;

import java.sql.Connection;

public class ConnectionWrapper {
    public Connection connection;
    public boolean ownsConnection;

    public ConnectionWrapper(Connection connection) {
        this.connection = connection;
    }
}
