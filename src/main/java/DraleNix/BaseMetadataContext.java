package DraleNix;

public abstract class BaseMetadataContext {
    protected final EngineConnection session;
    protected final DataProvider source;

    protected BaseMetadataContext(EngineConnection session, DataProvider source) {
        this.session = session;
        this.source = source;
    }

    public abstract void initialize() throws Exception;

    public abstract ProcedureInfo[] getCatalogs() throws Exception;

    public abstract TableInfo[] getSchemas(String catalog) throws Exception;

    public abstract TableDescriptor[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    public abstract FieldMetadata[] getColumns(String catalog, String schema, String table) throws Exception;

    public abstract IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception;

    public abstract ParameterInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

    public abstract ViewInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;
}
