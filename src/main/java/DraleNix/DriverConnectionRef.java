package DraleNix;

import java.sql.Connection;
import java.sql.DriverManager;

/** A connection string opened through the JDBC driver it names (jdbc:saperp: for this driver). */
public class DriverConnectionRef extends ConnectionRef {
    private Connection connection;

    public DriverConnectionRef(String url) {
        super(url);
    }

    @Override
    public void open() throws Exception {
        connection = DriverManager.getConnection(getUrl());
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public MetadataSource newStatement() {
        return null;
    }

    @Override
    public DataProvider createCursor() {
        return null;
    }
}
