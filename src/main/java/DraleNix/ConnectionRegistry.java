package DraleNix;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/** The kinds of connection the driver opens over a connection string. */
public final class ConnectionRegistry {
    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();
    private final Map<String, Function<String, ConnectionRef>> kinds = new TreeMap<String, Function<String, ConnectionRef>>(String.CASE_INSENSITIVE_ORDER);

    private ConnectionRegistry() {
        kinds.put("MySql Remoting JDBC", DriverConnectionRef::new);
    }

    public static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    public Object get(String kind, String connectionString) throws ApiException {
        Function<String, ConnectionRef> f = kinds.get(kind);
        if (f == null) {
            throw new ApiException("ConnectionRegistry", "Unknown connection kind: " + kind + ".");
        }
        return f.apply(connectionString);
    }
}
