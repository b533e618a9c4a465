package DraleNix;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The driver's connection: java.sql.Connection through ProxyHandler, so each method it supports is a public method
 * here (or in a subclass). Its SAP session opens through SapSession with the connection properties
 * (ConnectOnOpen=true at connect, else on first use).
 */
public class SapErpConnection extends ProxyHandler {
    protected final String url;
    protected final ConnectionSettings settings;
    private boolean closed;
    private boolean autoCommit = true;
    private boolean readOnly;
    private SapSession session;
    final SapConnectionRef ref;
    final CacheRouter cache;

    public SapErpConnection(String url, ConnectionSettings settings) {
        this.url = url;
        this.settings = settings;
        this.ref = new SapConnectionRef(url, settings);
        this.cache = new CacheRouter(ref);
    }

    /** The connection properties as the input of an operation. */
    public ApiContext newContext() {
        return ref.newContext();
    }

    /** Opens the SAP session (once). */
    public synchronized SapSession openSession() throws SQLException {
        checkOpen();
        if (session == null) {
            SapSession s = new SapSession();
            try {
                s.connect(newContext());
            } catch (ApiException | RuntimeException ex) {
                throw new SQLException(StringUtil.describe(ex), SqlStates.stateConnectionFailed, ex);
            }
            session = s;
        }
        return session;
    }

    /** Opens the session now when ConnectOnOpen=true. */
    public Connection open() throws SQLException {
        if (StringUtil.parseBoolean(settings.get("ConnectOnOpen"), false)) {
            openSession();
        }
        return getConnection();
    }

    public Connection getConnection() {
        return proxy(Connection.class);
    }

    public void close() {
        closed = true;
        cache.close();
        SapClient cached = (SapClient) ref.getSession().getAttribute("sapclient");
        if (cached != null) {
            ref.getSession().setAttribute("sapclient", null);
            try {
                cached.connection.disconnect();
            } catch (RuntimeException ex) {
                // closing quietly
            }
        }
        if (session != null && session.connection != null) {
            try {
                session.closeQuietly(session.connection, null);
            } catch (ApiException ex) {
                // closing quietly
            }
            session = null;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isValid(int timeout) {
        return !closed;
    }

    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        if (cache.isOffline()) {
            cache.setAutoCommit(autoCommit);
        }
        this.autoCommit = autoCommit;
    }

    /** Offline: the cache database's transaction. */
    public void commit() throws SQLException {
        checkOpen();
        cache.endTransaction(true);
    }

    public void rollback() throws SQLException {
        checkOpen();
        cache.endTransaction(false);
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return Connection.TRANSACTION_NONE;
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        this.readOnly = readOnly;
    }

    public String getCatalog() {
        return ref.getCatalog();
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return null;
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
    }

    public java.sql.Statement createStatement() throws SQLException {
        checkOpen();
        if (cache.isOffline()) {
            return new CacheStatement(this, cache, null).getStatement();
        }
        return new SapStatement(this).getStatement();
    }

    /** Offline: a statement with parameters on the cache database. */
    public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        if (!cache.isOffline()) {
            throw new java.sql.SQLFeatureNotSupportedException("Connection.prepareStatement is not supported.");
        }
        return new CacheStatement(this, cache, sql).getStatement();
    }

    /** Runs SELECT / EXEC through the SAP operations. */
    java.sql.ResultSet query(String sql, java.sql.Statement statement) throws SQLException {
        openSession();
        try {
            if (ProcedureStatement.isCall(sql)) {
                return CacheRouter.toResultSet(statement, ProcedureStatement.execute(ref, sql));
            }
            java.sql.ResultSet system = SapMetadataSource.systemTable(ref, sql, statement);
            if (system != null) {
                return system;
            }
            SapSqlExecutor result = new SapSqlExecutor(ref).run(sql);
            cache.autoCache(sql, result.columns, result.rows);
            return new SapResultSet(statement, result.columns.toArray(new ColumnMeta[0]), result.rows).getResultSet();
        } catch (Exception ex) {
            throw CacheRouter.error(ex, "HY000");
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new MetaData().proxy(DatabaseMetaData.class);
    }

    interface MetaCall {
        java.sql.ResultSet run() throws Exception;
    }

    /** A metadata result set read through the SAP session. */
    java.sql.ResultSet meta(MetaCall call) throws SQLException {
        openSession();
        try {
            return call.run();
        } catch (Exception ex) {
            throw new SQLException(StringUtil.describe(ex), "HY000", ex);
        }
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The connection is closed.", "08003");
        }
    }

    /** DatabaseMetaData: the driver's and the product's facts. */
    public class MetaData extends ProxyHandler {
        public Connection getConnection() {
            return SapErpConnection.this.getConnection();
        }

        public String getURL() {
            return url;
        }

        public String getUserName() {
            return settings.get("User");
        }

        public String getDatabaseProductName() {
            return SapErpDriverInfo.productName;
        }

        public String getDatabaseProductVersion() {
            return SapErpDriverInfo.getProductInfo("Version");
        }

        public String getDriverName() {
            return SapErpDriverInfo.getProductInfo("Product");
        }

        public String getDriverVersion() {
            return SapErpDriverInfo.getProductInfo("Version");
        }

        public int getDriverMajorVersion() {
            return SapErpDriver.version(0);
        }

        public int getDriverMinorVersion() {
            return SapErpDriver.version(1);
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        public int getDefaultTransactionIsolation() {
            return Connection.TRANSACTION_NONE;
        }

        public boolean supportsTransactions() {
            return false;
        }

        public String getExtraNameCharacters() {
            return "";
        }

        public String getIdentifierQuoteString() {
            return "\"";
        }

        public String getSQLKeywords() {
            return "";
        }

        public String getNumericFunctions() {
            return "";
        }

        public String getStringFunctions() {
            return "";
        }

        public String getSystemFunctions() {
            return "";
        }

        public String getTimeDateFunctions() {
            return "";
        }

        public String getSearchStringEscape() {
            return "\\";
        }

        public boolean storesLowerCaseIdentifiers() {
            return false;
        }

        public boolean storesUpperCaseIdentifiers() {
            return false;
        }

        public boolean storesMixedCaseIdentifiers() {
            return true;
        }

        public String getCatalogSeparator() {
            return ".";
        }

        public String getCatalogTerm() {
            return "catalog";
        }

        public String getSchemaTerm() {
            return "schema";
        }

        public String getProcedureTerm() {
            return "procedure";
        }

        public boolean supportsOpenCursorsAcrossCommit() {
            return false;
        }

        public boolean supportsOpenCursorsAcrossRollback() {
            return false;
        }

        public boolean supportsOpenStatementsAcrossCommit() {
            return false;
        }

        public boolean supportsOpenStatementsAcrossRollback() {
            return false;
        }

        public boolean supportsTransactionIsolationLevel(int level) {
            return level == Connection.TRANSACTION_NONE;
        }

        public java.sql.ResultSet getTables(String catalog, String schema, String table, String[] types) throws SQLException {
            if (cache.isCacheMetadata()) {
                return meta(() -> SapMetaData.tables(ref, cache.metadata().getTables(catalog, schema, table, types)));
            }
            return meta(() -> SapMetaData.getTables(ref, catalog, schema, table, types));
        }

        public java.sql.ResultSet getColumns(String catalog, String schema, String table, String column) throws SQLException {
            if (cache.isCacheMetadata()) {
                return meta(() -> SapMetaData.columns(ref, cache.metadata().getColumns(catalog, schema, table), column));
            }
            return meta(() -> SapMetaData.getColumns(ref, catalog, schema, table, column));
        }

        public java.sql.ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
            return meta(() -> SapMetaData.getPrimaryKeys(ref, catalog, schema, table));
        }

        public java.sql.ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
            return meta(() -> SapMetaData.getIndexInfo(ref, catalog, schema, table, unique));
        }

        public java.sql.ResultSet getProcedures(String catalog, String schema, String procedure) throws SQLException {
            return meta(() -> SapMetaData.getProcedures(ref, catalog, schema, procedure));
        }

        public java.sql.ResultSet getProcedureColumns(String catalog, String schema, String procedure, String column) throws SQLException {
            return meta(() -> SapMetaData.getProcedureColumns(ref, catalog, schema, procedure, column));
        }
    }
}
