package DraleNix;

public class CacheFlags {
    public boolean cacheCatalogs;
    public boolean cacheSchemas;
    public boolean cacheTables;
    public boolean cacheViews;
    public boolean cacheColumns;
    public boolean cacheIndexes;
    public boolean cacheProcedures;
    public boolean cacheProcedureParameters;
}
