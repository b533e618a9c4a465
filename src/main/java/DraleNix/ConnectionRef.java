package DraleNix;

import java.util.Hashtable;
import java.util.List;

public abstract class ConnectionRef extends ConfigurableConnection {
    private final String url;

    public ConnectionRef(String url) {
        super(parseUrl(url), null);
        this.url = url;
    }

    private static Hashtable parseUrl(String url) {
        Hashtable<String, String> props = new Hashtable<String, String>();
        if (url == null) {
            return props;
        }
        String body = url.startsWith("jdbc:") ? url.substring(url.indexOf(':', 5) + 1) : url;
        for (String part : body.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                props.put(part.substring(0, eq).trim().toLowerCase(), part.substring(eq + 1).trim());
            }
        }
        return props;
    }

    public String getUrl() {
        return url;
    }

    /** Opens what the connection string names (nothing to open here). */
    public void open() throws Exception {
    }

    public String[] getKeys() {
        List<String> names = getPropertyNames();
        return names.toArray(new String[names.size()]);
    }

    public abstract MetadataSource newStatement();

    public abstract DataProvider createCursor();

    // What the SAP operations read from their connection
    private final ConnectionSession session = new ConnectionSession();
    private final String guid = java.util.UUID.randomUUID().toString();

    /** Objects kept for the connection's lifetime (the cached SAP client "sapclient", table schemas). */
    public ConnectionSession getSession() { return session; }

    /** Capability flags of the host (1024: logging to a file). */
    public boolean hasCapability(int flag) { return true; }

    /** The tables (views) whose name matches. */
    public TableList getTables(String catalog, String schema, String table) throws ApiException { return new TableList(); }

    public TableDescriptor[] getTableInfo(String host, String client, String table) throws ApiException {
        return getTables(null, null, table).toArray(new TableDescriptor[0]);
    }

    public String get(String name) { return getPropertyValue(name); }
    public String getString(String name) { return getPropertyValue(name); }
    public boolean getBoolean(String name, boolean dflt) { return getBooleanProperty(name, dflt); }
    public int getInt(String name, int dflt) { return getIntProperty(name, dflt); }

    /** The "Test connection now" hook of the schema operations. */
    public void set(String op, String name) throws ApiException { }
    public void checkConnection(String op, String name) throws ApiException { set(op, name); }

    public Statement2 getStatement() { return null; }
    public void logMessage(String text, int verbosity) { }
    public String getGuid() { return guid; }
    public String getCatalog() { return "CData"; }
    public String getSchema() { return "SAPERP"; }
    public String getClientId() { return getPropertyValue("Client"); }
    public String getSystemId() { return getPropertyValue("SystemId"); }
    public String getHostName() { return getPropertyValue("Host"); }

    public TypeResolver getTypeResolver() {
        return new TypeResolver();
    }

    // What a stored-procedure statement asks of its connection
    public ProcedureMetadata getProcedure(String catalog, String schema, String procedure) throws Exception {
        return new ProcedureMetadata(createCursor().getProcedureParameters(catalog, schema, procedure));
    }

    public ProcedureList findProcedures(String catalog, String schema, String procedure, boolean exact) throws Exception {
        return new ProcedureList(createCursor().getProcedures(catalog, schema, procedure));
    }

    public ViewInfo[] fetchProcedureColumns(String catalog, String schema, String procedure, QueryOptions options) throws Exception {
        return getViews(catalog, schema, procedure);
    }

    public boolean supports(int operation) { return true; }
    public boolean isWriteAllowed() { return false; }
    public TypeMapper getTypeMapper() { return null; }
}
