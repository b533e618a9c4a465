package DraleNix;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver connection's Caching properties: the cache database (CacheDbConnection from CacheLocation, or CacheDriver +
 * CacheConnection), AutoCache copies of SELECT results, Offline answers, and, with SupportEnhancedSQL, the cache provider
 * wrapped through QueryFactory / DelegatingQueryExecutor.
 */
class CacheRouter {
    private final SapConnectionRef ref;
    private CacheDbConnection db;
    private DataProvider executor;

    CacheRouter(SapConnectionRef ref) {
        this.ref = ref;
    }

    boolean isOffline() {
        return ref.getBoolean("Offline", false);
    }

    boolean isAutoCache() {
        return ref.getBoolean("AutoCache", false);
    }

    boolean isCacheMetadata() {
        return ref.getBoolean("CacheMetadata", false);
    }

    /** CacheMetadata=true: the metadata cache in front of the SAP system, kept in the session for sys_clearmetadatacache. */
    synchronized MetadataCacheContext metadata() throws Exception {
        MetadataCacheContext context = (MetadataCacheContext) ref.getSession().getAttribute(METADATA);
        if (context == null) {
            java.util.Hashtable<String, String> props = new java.util.Hashtable<String, String>();
            for (java.util.Map.Entry<String, String> e : ref.settings.asMap().entrySet()) {
                props.put(e.getKey().toLowerCase(), e.getValue());
            }
            ConfigurableConnection session = new ConfigurableConnection(props, ref) {
                @Override
                public void logEvent(String message, int level, String category, String subCategory) {
                    ref.logMessage(message, level);
                }

                @Override
                public Object getService(Class service) {
                    return new TableTypeProvider();
                }
            };
            context = new MetadataCacheContext(session, new SapMetadataSource(ref));
            context.initialize();
            ref.getSession().setAttribute(METADATA, context);
        }
        return context;
    }

    static final String METADATA = "metadatacache";

    synchronized CacheDbConnection database() throws SQLException {
        if (db == null) {
            CacheDbConnection c = new CacheDbConnection(ref);
            try {
                c.open();
            } catch (Exception ex) {
                throw error(ex, SqlStates.stateConnectionFailed);
            }
            db = c;
            executor = c;
            if (ref.getBoolean("SupportEnhancedSQL", true)) {
                QueryFactory factory = new QueryFactory(ref.getUrl());
                factory.setSource(c);
                executor = factory.createCursor();
            }
        }
        return db;
    }

    synchronized DataProvider executor() throws SQLException {
        database();
        return executor;
    }

    /** EXEC / CALL through StoredProcedureStatement on the cache database. */
    ResultCursor exec(String sql, ParameterList parameters) throws SQLException {
        database();
        ConnectionRef cache = new ConnectionRef(ref.getUrl()) {
            public MetadataSource newStatement() {
                return null;
            }

            public DataProvider createCursor() {
                return db;
            }
        };
        try {
            StoredProcedureStatement s = new StoredProcedureStatement();
            s.connection = cache;
            s.parameters.addAll(parameters);
            s.statement = ProcedureStatement.parse(sql, s.parameters);
            return s.run();
        } catch (Exception ex) {
            throw error(ex, "HY000");
        }
    }

    /** Runs SQL with its parameters on the cache database. */
    ResultCursor run(String sql, ParameterList parameters) throws SQLException {
        DataProvider exec = executor();
        try {
            return exec.execute(exec.createQuery(new QueryRequest(Binding.of(sql), 1)), parameters, 0);
        } catch (Exception ex) {
            throw error(ex, "HY000");
        }
    }

    void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            executor().setAutoCommit(autoCommit);
        } catch (Exception ex) {
            throw error(ex, "HY000");
        }
    }

    void endTransaction(boolean commit) throws SQLException {
        if (!isOffline()) {
            throw new java.sql.SQLFeatureNotSupportedException("Connection." + (commit ? "commit" : "rollback") + " is not supported.");
        }
        try {
            if (commit) {
                executor().commitTransaction();
            } else {
                executor().rollbackTransaction();
            }
        } catch (Exception ex) {
            throw error(ex, "HY000");
        }
    }

    /** With AutoCache=true, the rows of a SELECT of columns of one SAP table (not a script view or system table, no JOIN) go into the cache. */
    void autoCache(String sql, List<ColumnMeta> columns, List<String[]> rows) throws SQLException {
        if (!isAutoCache()) {
            return;
        }
        String table;
        TableSelect select;
        try {
            SqlStatementParser parser = new SqlStatementParser(sql);
            if (parser.isExec()) {
                return;
            }
            select = parser.parseSelect();
            table = select.getTableName();
            for (ColumnReference c : select.getColumns()) {
                if (!(c instanceof WildcardColumn) && !(c instanceof NamedFieldRef && c.getInner() == null)) {
                    return;
                }
            }
            if (!select.getRelations().isEmpty()) {
                return;
            }
            if (table == null || table.toLowerCase().startsWith("sys_") || ScriptView.find(table + ".RSD") != null
                    || ScriptView.inLocation(ref, table, ".rsd") != null) {
                return;
            }
        } catch (ApiException | RuntimeException ex) {
            return;
        }
        store(table, columns, rows, select, sql);
    }

    /** AutoCache: copies the rows of a SELECT on an SAP table into the table of that name (created or altered to fit). */
    void store(String table, List<ColumnMeta> columns, List<String[]> rows, TableSelect select, String sql) throws SQLException {
        java.util.Set<String> keys = new java.util.LinkedHashSet<String>();
        List<String> dictionary = new ArrayList<String>();
        try {
            for (ColumnMeta c : ref.getFieldMetadata(null, null, table)) {
                dictionary.add(c.getName());
                if (c.isKey()) {
                    keys.add(c.getName().toUpperCase());
                }
            }
            // a SELECT without the key columns reads them too, so that the cache keeps one row per key
            java.util.Set<String> missing = new java.util.LinkedHashSet<String>(keys);
            columns.forEach(c -> missing.remove(c.getName().toUpperCase()));
            if (!missing.isEmpty()) {
                missing.forEach(key -> select.getColumns().add(new NamedFieldRef(key)));
                SapSqlExecutor keyed = new SapSqlExecutor(ref).run(sql, select);
                columns = keyed.columns;
                rows = keyed.rows;
            }
        } catch (Exception ex) {
            // the columns' own key flags
        }
        for (ColumnMeta c : columns) {
            dictionary.add(c.getName());
        }
        java.util.Map<String, String> names = cacheColumnNames(table, dictionary);
        FieldMetadata[] fields = new FieldMetadata[columns.size()];
        for (int i = 0; i < fields.length; i++) {
            ColumnMeta c = columns.get(i);
            boolean key = c.isKey() || keys.contains(c.getName().toUpperCase());
            fields[i] = new FieldMetadata(i, null, null, table, names.get(c.getName().toUpperCase()), c.getDataType(), 0, c.getLength(), c.getPrecision(),
                    c.getScale(), false, false, false, !key, false, key, false, null, null, null);
        }
        MemoryResultTable source = new MemoryResultTable(fields);
        for (String[] row : rows) {
            source.addRow(row.clone());
        }
        TransferOptions options = new TransferOptions();
        options.incrementalMode = true;
        options.enabledFlags = 2;
        options.allowedFlags = 2;
        try {
            java.sql.Connection cache = database().getConnection();
            database().transfer(source, new SqlQuery(cache.getCatalog(), cache.getSchema(), cacheName(table)), options);
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw error(ex, "HY000");
        }
    }

    /**
     * The cache table's column names by upper-case SAP name: shortened and made unique by ColumnNameNormalizer where the cache
     * database limits their length, in dictionary order so that each SELECT of the table gets the same names.
     */
    private java.util.Map<String, String> cacheColumnNames(String table, List<String> dictionary) throws SQLException {
        SqlQuery t = new SqlQuery(table);
        java.util.Map<String, String> byName = new java.util.LinkedHashMap<String, String>();
        for (String name : dictionary) {
            byName.putIfAbsent(name.toUpperCase(), name);
        }
        ObjectList<ColumnReference> names = new ObjectList<ColumnReference>();
        for (String name : byName.values()) {
            names.add(new NamedFieldRef(t, name));
        }
        Node select = new Node(t, names);
        try {
            int max = database().getConnection().getMetaData().getMaxColumnNameLength();
            if (max > 0) {
                ColumnNameNormalizer normalizer = new ColumnNameNormalizer();
                normalizer.setMaxLength(max);
                normalizer.rewrite(new QueryInfo(select));
            }
        } catch (Exception ex) {
            throw error(ex, "HY000");
        }
        int i = 0;
        for (java.util.Map.Entry<String, String> e : byName.entrySet()) {
            e.setValue(cacheName(select.getColumns().get(i++).getName()));
        }
        return byName;
    }

    /** The name an unquoted identifier stands for in the cache database, so that Offline SQL finds what AutoCache writes. */
    private String cacheName(String name) throws SQLException {
        try {
            return SqlDialect.forName(database().getProductName()).quoteIdentifier(new Token(name, false));
        } catch (Exception ex) {
            throw error(ex, "HY000");
        }
    }

    /** A result cursor as the driver's result set. */
    static java.sql.ResultSet toResultSet(java.sql.Statement statement, ResultCursor cursor) throws Exception {
        FieldMetadata[] fields = cursor.getColumns();
        ColumnMeta[] columns = new ColumnMeta[fields.length];
        for (int i = 0; i < fields.length; i++) {
            columns[i] = new ColumnMeta(fields[i].getCatalog(), fields[i].getTableName(), fields[i].getTableName(),
                    fields[i].getColumnName(), fields[i].getColumnLabel(), fields[i].getDataType(), fields[i].getLength());
        }
        List<String[]> rows = new ArrayList<String[]>();
        while (cursor.hasMoreRows()) {
            String[] row = new String[columns.length];
            for (int i = 0; i < row.length; i++) {
                Object v = cursor.getValueAt(i);
                row[i] = v == null ? null : v instanceof byte[] ? HexUtil.toHex((byte[]) v) : v.toString();
            }
            rows.add(row);
        }
        cursor.close();
        return new SapResultSet(statement, columns, rows).getResultSet();
    }

    static SQLException error(Exception ex, String state) {
        return ex instanceof SQLException ? (SQLException) ex : new SQLException(StringUtil.describe(ex), state, ex);
    }

    synchronized void close() {
        if (db != null) {
            try {
                executor.close();
            } catch (Exception ex) {
                // closing quietly
            }
            db = null;
        }
    }
}
