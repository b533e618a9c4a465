package DraleNix;

/** The tables and columns of a schema served by the MySQL remoting server. */
public interface SchemaMetadata {
    TableDescriptor[] getTables(String catalog, String schema) throws Exception;

    FieldMetadata[] getColumns(String catalog, String schema, String table) throws Exception;
}
