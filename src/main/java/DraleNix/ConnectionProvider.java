package DraleNix;

/** A cache provider reached through a JDBC driver, under the member names its subclasses call. */
public class ConnectionProvider extends CacheDbConnection {
    public ConnectionProvider(ConnectionHost settings) {
        super(settings);
    }

    protected void checkOpen() throws Exception {
        ensureOpen();
    }

    protected void log(String message, int severity) {
        logMessage(message, severity);
    }

    protected void logFormat(int severity, String message, String[] args) {
        logEvent(severity, message, args);
    }

    public ServerInfo getVersionInfo() throws Exception {
        return getServerInfo();
    }

    public String getSourceName() {
        return getProductName();
    }

    protected String normalizeIdentifier(String name) {
        return toCase(name);
    }

    public Context executeQuery(QueryRequest request) throws Exception {
        return createQuery(request);
    }

    public ResultCursor executeStatement(Context context, ParameterList parameters, int options) throws Exception {
        return execute(context, parameters, options);
    }

    public void execute(QueryRequest request, ParameterList parameters, int options) throws Exception {
        executeAndClose(request, parameters, options);
    }

    public FieldMetadata[] getColumnsFrom(String catalog, String schema, String table) throws Exception {
        return getColumns(catalog, schema, table);
    }

    @Override
    public String renderQuery(ConnectionRequest request) throws Exception {
        return rewriteRenameTable(request);
    }

    public String rewriteRenameTable(ConnectionRequest request) throws Exception {
        return super.renderQuery(request);
    }
}
