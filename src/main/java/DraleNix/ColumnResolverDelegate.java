package DraleNix;

/** The plain column resolver: a column of the FROM table from the session's field metadata. */
public class ColumnResolverDelegate extends ColumnResolver {
    private final EngineConnection session;
    private final SqlQuery query;
    private final ObjectList<ColumnReference> columns;

    public ColumnResolverDelegate(EngineConnection session, SqlQuery query, ObjectList<ColumnReference> columns, Object parent) {
        this.session = session;
        this.query = query;
        this.columns = columns;
        this.subQuery = parent != null;
    }

    @Override
    public ConnectionHost getConnectionHost() {
        return session;
    }

    @Override
    public ColumnSet getClientSettings() {
        return session.getClientSettings();
    }

    @Override
    public ColumnSet getServerSettings() {
        return session.getServerSettings();
    }

    @Override
    public ResolverMetadata getMetadata() {
        return new ResolverMetadata(query, columns);
    }

    @Override
    public FieldMetadata resolveColumn(ColumnReference col) throws Exception {
        SqlQuery t = col.getTable() != null ? col.getTable() : query;
        FieldMetadata[] meta = t == null ? null : session.getFieldMetadata(t.getCatalog(), t.getSchema(), t.getTableName());
        for (int i = 0; meta != null && i < meta.length; i++) {
            if (StringUtil.equalsIgnoreCase(meta[i].getColumnName(), col.getName())) {
                return meta[i];
            }
        }
        return null;
    }

    /** A scalar function of TypeResolver's function table, by name. */
    @Override
    public Entity resolveLocator(Locator locator) {
        Object fn = TypeResolver.function(locator.getName());
        return fn == null ? null : new Entity(locator.getName(), fn);
    }

    @Override
    public boolean isSubQuery() {
        return subQuery;
    }
}
