package DraleNix;

/** What a query of the remoting server runs in: the catalog, the current schema, the error listener and its owner. */
public class QueryContext {
    public final SchemaCatalog catalog;
    public final String currentSchema;
    public final ErrorListener errorListener;
    public final Object owner;

    public QueryContext(SchemaCatalog catalog, String currentSchema, ErrorListener errorListener, Object owner) {
        this.catalog = catalog;
        this.currentSchema = currentSchema;
        this.errorListener = errorListener;
        this.owner = owner;
    }
}
