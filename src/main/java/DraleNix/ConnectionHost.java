package DraleNix;

import java.util.List;

public interface ConnectionHost {
    String getPropertyValue(String name);

    default String getProperty(String name) {
        return getPropertyValue(name);
    }

    ConnectionState2 getConnectionState();

    default ConnectionState2 getState() {
        return getConnectionState();
    }

    default ConnectionState2 getLogger() {
        return getConnectionState();
    }

    String getUser();

    String getPassword();

    List<String> getPropertyNames();

    void setProperty(String name, String value) throws Exception;

    void setIntProperty(String name, int value);

    void handleError(Exception e, int code);

    Object getOption(ConnectionOption option);

    void addListener(EventListener2 listener);

    ProcedureInfo[] getProcedures() throws Exception;

    TableInfo[] getTables(String catalog) throws Exception;

    ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

    ColumnInfo2[] getKeys(String catalog, String schema, String table) throws Exception;

    ColumnMeta[] getFieldMetadata(String catalog, String schema, String table) throws Exception;

    ParameterInfo[] getParameters(String catalog, String schema, String procedure) throws Exception;

    ViewInfo[] getViews(String catalog, String schema, String procedure) throws Exception;

    default ColumnInfo2[] getForeignKeys(String catalog, String schema, String table) throws Exception {
        throw new Exception("Not implemented");
    }
}
