package DraleNix;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MySQL remoting server: serves the data source its DsFactory opens to MySQL clients on the port of the Port
 * option, signing them in as the User/Password of the options (mysql_native_password).
 */
public class MySqlRemotingConnection implements ConnectionApi, ProtocolOptionsHolder {
    private ProtocolOptions options;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private int port;
    private String connectionType;
    private String schemaName;
    private DsFactory dsFactory;
    private RemotingDataSource dataSource;
    private SchemaCatalog catalog;
    private ServerSocket server;
    private ConnectionHandler handler;
    private ConnectionConfig config;
    private ConnectionState state = ConnectionState.DEFAULT;
    private boolean debug;
    private boolean readOnly;
    private int fetchSize;
    private int timeout;
    private int maxRows;
    private int holdability;
    private int batchSize;
    final ProtocolLog log = (level, id, message) -> {
        if (level == 0 || debug) {
            System.err.println("[" + id + "] " + message);
        }
    };

    /** Starts the server: MySqlRemotingConnection protocol name options, e.g. SAPERP MYSQL "Port=3307;User=...". */
    public static void main(String[] args) throws Exception {
        ConnectionApi c = new RemotingProtocolFactory().createProtocol(args[0], args[1], new ProtocolOptions(args[2]));
        c.open();
        System.err.println("Listening on port " + ((MySqlRemotingConnection) c).getPort() + ".");
    }

    @Override
    public void setProtocolOptions(ProtocolOptions options) {
        this.options = options;
    }

    /** Reads the options: Port (0 takes a free port), User, Debug. */
    public void initialize() throws FormatException {
        String p = options.get("Port");
        if (StringUtil.isBlank(p)) {
            throw new FormatException("MySqlRemoting", "The Port option is required.");
        }
        port = StringUtil.parseInt(p, -1);
        if (port < 0) {
            throw new FormatException("MySqlRemoting", "Invalid port: " + p + ".");
        }
        if (StringUtil.isBlank(options.get("User"))) {
            throw new FormatException("MySqlRemoting", "The User option is required.");
        }
        debug = StringUtil.parseBoolean(options.get("Debug"), false);
    }

    @Override
    public void configure(String method, DsFactory callback) {
        connectionType = method;
        dsFactory = callback;
    }

    /** Opens the data source and listens for MySQL clients. */
    @Override
    public void open() throws Exception {
        String name = schemaName != null ? schemaName : connectionType;
        dataSource = (RemotingDataSource) dsFactory.create(name, options.get("Driver"), options.get("ConnectionString"), options.get("Settings"));
        SchemaEntry schema = new SchemaEntry(name, new DriverSchemaMetadata(dataSource.getConnection()));
        schema.grant(options.get("User"), MysqlPrivilege.Select_priv);
        catalog = new SchemaCatalog();
        catalog.schemas.add(schema);
        String host = options.get("Host");
        server = new ServerSocket(port, 50, host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host));
        Thread t = new Thread(this::accept, "MySqlRemoting-" + getPort());
        t.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                MySqlRemotingSession session = new MySqlRemotingSession(this, s, catalog);
                Thread t = new Thread(() -> {
                    session.run();
                    clients.remove(s);
                }, "MySqlRemoting-" + session.getConnectionId());
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                if (!server.isClosed()) {
                    log.log(0, 0, StringUtil.describe(ex));
                }
            }
        }
    }

    public int getPort() {
        return server == null ? port : server.getLocalPort();
    }

    RemotingDataSource getDataSource() {
        return dataSource;
    }

    /** Whether the user and the client's mysql_native_password answer to the seed match the options. */
    boolean checkPassword(String user, byte[] seed, byte[] answer) throws Exception {
        String password = options.get("Password") == null ? "" : options.get("Password");
        if (user == null || !user.equals(options.get("User"))) {
            return false;
        }
        if (password.isEmpty()) {
            return answer.length == 0;
        }
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        byte[] h1 = sha.digest(password.getBytes("UTF-8"));
        byte[] h2 = sha.digest(h1);
        sha.update(seed);
        sha.update(h2);
        byte[] h3 = sha.digest();
        for (int i = 0; i < h1.length; i++) {
            h1[i] ^= h3[i];
        }
        return MessageDigest.isEqual(h1, answer);
    }

    /** The statement settings of the connection. */
    void prepare(Statement st) throws java.sql.SQLException {
        if (maxRows > 0) {
            st.setMaxRows(maxRows);
        }
        if (timeout > 0) {
            st.setQueryTimeout(timeout);
        }
        if (fetchSize > 0) {
            st.setFetchSize(fetchSize);
        }
    }

    @Override
    public void setHandler(ConnectionHandler handler) {
        this.handler = handler;
    }

    @Override
    public String getName() {
        return RemotingProtocolFactory.MYSQL_PROTOCOL;
    }

    @Override
    public void reset() {
        attributes.clear();
        state = ConnectionState.DEFAULT;
    }

    /** The name of the schema the clients see (by default the connection type). */
    @Override
    public void setSchema(String catalog, String schema, String entity) {
        schemaName = schema;
    }

    @Override
    public void setOption(String option, String value) {
        options.set(option, value);
    }

    @Override
    public void setAttribute(String attribute, Object value) {
        attributes.put(attribute, value);
    }

    @Override
    public void clearWarnings() {
    }

    @Override
    public boolean hasOption(String attribute) {
        return options.get(attribute) != null;
    }

    @Override
    public void removeOption(String option) {
        options.asMap().remove(option);
    }

    @Override
    public LookupResult lookup(String keywords) {
        return null;
    }

    @Override
    public void setProperty(String property, String value, int mode) {
        options.set(property, value);
    }

    @Override
    public void logEvent(int prio, String source, String event, String details) {
        log.log(prio, 0, source + ": " + event + (details == null ? "" : " " + details));
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    @Override
    public void removeAttribute(String attribute) {
        attributes.remove(attribute);
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    @Override
    public void setHoldability(int mode) {
        holdability = mode;
    }

    @Override
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void setConfig(ConnectionConfig config) {
        this.config = config;
    }

    @Override
    public void renameEntry(String oldName, String newName) {
        if (oldName.equalsIgnoreCase(schemaName != null ? schemaName : connectionType)) {
            schemaName = newName;
        }
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    @Override
    public void setState(ConnectionState state) {
        this.state = state;
    }

    /** Stops listening, ends the client connections and closes the data source. */
    @Override
    public void shutdown() {
        try {
            if (server != null) {
                server.close();
            }
            for (Socket s : clients) {
                s.close();
            }
            if (dataSource != null) {
                dataSource.getConnection().close();
            }
        } catch (Exception ex) {
            log.log(0, 0, StringUtil.describe(ex));
        }
    }
}
