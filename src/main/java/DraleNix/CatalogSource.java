package DraleNix;

/** Where a connection of the remoting server finds its schemas. */
public class CatalogSource {
    public final SchemaCatalog catalog;

    public CatalogSource(SchemaCatalog catalog) {
        this.catalog = catalog;
    }
}
