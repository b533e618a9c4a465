package DraleNix;

import java.util.concurrent.atomic.AtomicInteger;

/** A client connection of the MySQL remoting server. */
public abstract class ConnectionBase {
    private static final AtomicInteger IDS = new AtomicInteger();
    protected final String serverAddress;
    protected final String serviceNumber;
    private final DatabaseHandler database;
    private final int connectionId = IDS.incrementAndGet();
    protected ProtocolLog logger = (level, id, message) -> { };

    protected ConnectionBase(String serverAddress, String serviceNumber, DatabaseHandler database) {
        this.serverAddress = serverAddress;
        this.serviceNumber = serviceNumber;
        this.database = database;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public DatabaseHandler getDatabase() {
        return database;
    }

    public ProtocolLog getLogger() {
        return logger;
    }

    public void setLogger(ProtocolLog logger) {
        this.logger = logger;
    }
}
