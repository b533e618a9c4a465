package DraleNix;

import java.util.Hashtable;

public interface DataProvider {
    void open() throws Exception;

    void close() throws Exception;

    void testConnection() throws Exception;

    ProcedureInfo[] getCatalogs() throws Exception;

    TableInfo[] getSchemas(String catalog) throws Exception;

    TableDescriptor[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    ColumnMeta[] getColumns(String catalog, String schema, String table) throws Exception;

    PseudoColumnInfo[] getPseudoColumns(String catalog, String schema, String table, int nullable) throws Exception;

    IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;

    ParameterInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

    ViewInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

    Context createQuery(QueryRequest request) throws Exception;

    ResultCursor execute(Context context, ParameterList parameters, int options) throws Exception;

    ExecutionPlan prepareContext(Context context) throws Exception;

    void closeContext(Context context) throws Exception;

    boolean isAutoCommit() throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void beginTransaction() throws Exception;

    void commitTransaction() throws Exception;

    void rollbackTransaction() throws Exception;

    int getTransactionIsolation() throws Exception;

    void setTransactionIsolation(int level) throws Exception;

    void flushPending() throws Exception;

    Capabilities getCapabilities();

    Hashtable getConnectionProperties();

    DataProvider openDataProvider() throws Exception;

    default boolean hasMore() throws Exception {
        return false;
    }

    default int getUpdateCount() throws Exception {
        return -1;
    }

    default void setMaxRows(int rows) throws Exception {
    }

    default void refresh() throws Exception {
    }

    default void reset() throws Exception {
    }
}
