package DraleNix;

public class CatalogId {
    public final String catalog;
    public final String schema;

    public CatalogId(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }
}
