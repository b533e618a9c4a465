package DraleNix;

import java.util.List;

public interface ConnectionHost {
    String getPropertyValue(String name);

    default String getProperty(String name) {
        return getPropertyValue(name);
    }

    ConnectionLogger getConnectionLogger();

    default ConnectionLogger getState() {
        return getConnectionLogger();
    }

    default ConnectionLogger getLogger() {
        return getConnectionLogger();
    }

    String getUser();

    String getPassword();

    List<String> getPropertyNames();

    void setProperty(String name, String value) throws Exception;

    void setIntProperty(String name, int value);

    void handleError(Exception e, int code);

    Object getOption(ConnectionOption option);

    void addListener(RegistryEntry listener);

    ProcedureInfo[] getProcedures() throws Exception;

    TableInfo[] getTables(String catalog) throws Exception;

    TableDescriptor[] getColumns(String catalog, String schema, String table) throws Exception;

    TableDescriptor[] getKeys(String catalog, String schema, String table) throws Exception;

    ColumnMeta[] getFieldMetadata(String catalog, String schema, String table) throws Exception;

    ParameterInfo[] getParameters(String catalog, String schema, String procedure) throws Exception;

    ViewInfo[] getViews(String catalog, String schema, String procedure) throws Exception;

    default TableDescriptor[] getForeignKeys(String catalog, String schema, String table) throws Exception {
        throw new Exception("Not implemented");
    }
}
