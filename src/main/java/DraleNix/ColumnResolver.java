package DraleNix;

/** Resolves the columns and function names of a statement against a session. */
public abstract class ColumnResolver {
    protected boolean subQuery;

    public abstract ConnectionHost getConnectionHost();

    public abstract ColumnSet getClientSettings();

    public abstract ColumnSet getServerSettings();

    public abstract ResolverMetadata getMetadata();

    public abstract FieldMetadata resolveColumn(ColumnReference col) throws Exception;

    public abstract Entity resolveLocator(Locator locator) throws Exception;

    public abstract boolean isSubQuery();
}
