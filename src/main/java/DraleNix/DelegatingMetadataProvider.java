/*
 * Answers metadata requests by forwarding each call, with unchanged arguments, to the
 * ConnectionHost given at construction. Column lookups go to getFieldMetadata, primary keys to
 * getKeys and foreign keys to getForeignKeys. Results and exceptions pass straight back to the
 * caller.
 */
package DraleNix;

/** Metadata provider that delegates its work to a ConnectionHost. */
public class DelegatingMetadataProvider implements MetadataProvider {
  private ConnectionHost delegate;


  public DelegatingMetadataProvider(ConnectionHost delegate) {
    this.delegate = delegate;
  }


  @Override
  public ColumnMeta[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
    return delegate.getFieldMetadata(catalog, schemaPattern, tableNamePattern);
  }


  @Override
  public TableDescriptor[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
    return delegate.getKeys(catalog, schema, table);
  }


  @Override
  public TableDescriptor[] getForeignKeys(String catalog, String schema, String table) throws Exception {
    return delegate.getForeignKeys(catalog, schema, table);
  }
}
