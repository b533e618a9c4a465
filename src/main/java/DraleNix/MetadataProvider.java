package DraleNix;

public interface MetadataProvider {
    ColumnMeta[] getColumns(String catalog, String schema, String table) throws Exception;

    TableDescriptor[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    TableDescriptor[] getForeignKeys(String catalog, String schema, String table) throws Exception;
}
