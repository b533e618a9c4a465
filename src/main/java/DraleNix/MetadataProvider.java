package DraleNix;

public interface MetadataProvider {
    ColumnMeta[] getColumns(String catalog, String schema, String table) throws Exception;

    ColumnInfo2[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    ColumnInfo2[] getForeignKeys(String catalog, String schema, String table) throws Exception;
}
