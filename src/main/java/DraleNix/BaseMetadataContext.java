package DraleNix;

public abstract class BaseMetadataContext {
    protected final SessionContext2 session;
    protected final ResultSet2 source;

    protected BaseMetadataContext(SessionContext2 session, ResultSet2 source) {
        this.session = session;
        this.source = source;
    }

    public abstract void initialize() throws Exception;

    public abstract ProcedureInfo[] getCatalogs() throws Exception;

    public abstract TableInfo[] getSchemas(String catalog) throws Exception;

    public abstract ColumnInfo2[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    public abstract FieldMetadata[] getColumns(String catalog, String schema, String table) throws Exception;

    public abstract IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception;

    public abstract ParameterInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

    public abstract ViewInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;
}
