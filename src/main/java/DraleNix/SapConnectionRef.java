package DraleNix;

import java.util.Map;

/** The driver connection as the SAP operations see it: its properties, session store, tables and procedures. */
public class SapConnectionRef extends ConnectionRef {
    final ConnectionSettings settings;

    public SapConnectionRef(String url, ConnectionSettings settings) {
        super(url);
        this.settings = settings;
    }

    private static final ConnectionPropertyList PROPERTIES = SapErpDriverInfo.getConnectionProperties();

    /** A property of the URL, else its documented default. */
    @Override
    public String getPropertyValue(String name) {
        String value = settings.get(name);
        return value != null ? value : PROPERTIES.getDefault(name);
    }

    @Override
    public MetadataSource newStatement() {
        return null;
    }

    @Override
    public DataProvider createCursor() {
        return new SapMetadataSource(this);
    }

    /** The parameters (1 input) and result columns (6) of a function module, from sapadoListProcedureParameters. */
    @Override
    public ViewInfo[] getViews(String catalog, String schema, String procedure) throws ApiException {
        java.util.List<ViewInfo> views = new java.util.ArrayList<ViewInfo>();
        for (OutputSink r : run("sapadoListProcedureParameters", "procedurename", procedure)) {
            String type = r.get("DataTypeName");
            views.add(new ViewInfo(views.size() + 1, null, getCatalog(), getSchema(), procedure, r.get("ParameterName"),
                    "IN".equals(r.get("Direction")) ? 1 : 6, SapTypeMapper.toSqlType(type), StringUtil.parseInt(r.get("ColumnSize"), 0), 0, 0,
                    true, false, type, r.get("Description"), new String[] {"other:tablename", r.get("other:tablename")}));
        }
        return views.toArray(new ViewInfo[0]);
    }

    /** The tables (views) of the SAP dictionary whose name matches (TableMode: a WHERE on DD02L, or a category). */
    @Override
    public TableList getTables(String catalog, String schema, String table) throws ApiException {
        TableList tables = new TableList();
        String mode = table == null ? null : "TABNAME = '" + table.replace("'", "''").toUpperCase() + "'";
        for (OutputSink r : runWith("sapadoListViews", "TableMode", mode)) {
            tables.add(new TableDescriptor(getCatalog(), getSchema(), r.get("TableName"), r.get("TableType"), null, r.get("Description"),
                    false, new String[] {"other:internaltablename=" + r.get("other:internaltablename")}));
        }
        return tables;
    }

    /** The table definitions of that name (other:tabletype SAPTable, SAPView, ...), as a SELECT's push-down decision reads them. */
    @Override
    public TableDescriptor[] getColumns(String catalog, String schema, String table) throws Exception {
        java.util.List<TableDescriptor> tables = new java.util.ArrayList<TableDescriptor>();
        for (OutputSink r : runWith("sapadoListViews", "TableMode", "TABNAME = '" + table.replace("'", "''").toUpperCase() + "'")) {
            tables.add(new TableDescriptor(getCatalog(), getSchema(), r.get("TableName"), r.get("other:tabletype"), null, r.get("Description"), false, null));
        }
        return tables.toArray(new TableDescriptor[0]);
    }

    /** The columns of a table as a SELECT's analysis resolves them; the dummy table of a SELECT without FROM has none. */
    @Override
    public ColumnMeta[] getFieldMetadata(String catalog, String schema, String table) throws Exception {
        if (DummyTableAnalyzer.DUMMY_SCHEMA_NAME.equals(schema)) {
            return new ColumnMeta[0];
        }
        ApiContext ctx = newContext();
        ctx.set("Table", table);
        return FieldFormatter.getColumns(ctx, table);
    }

    /** Runs an operation with one connection property replaced. */
    java.util.List<OutputSink> runWith(String op, String property, String value) throws ApiException {
        return with(property, value).run(op);
    }

    /** This connection with one property replaced (null keeps it). */
    SapConnectionRef with(String property, String value) {
        ConnectionSettings copy = new ConnectionSettings();
        for (Map.Entry<String, String> e : settings.asMap().entrySet()) {
            copy.set(e.getKey(), e.getValue());
        }
        if (value != null) {
            copy.set(property, value);
        }
        return new SapConnectionRef(getUrl(), copy);
    }

    /** A context for an operation: the connection properties as input, this connection as "connection". */
    public ApiContext newContext() {
        ApiContext ctx = new ApiContext();
        for (Map.Entry<String, String> e : settings.asMap().entrySet()) {
            ctx.set(e.getKey(), e.getValue());
        }
        ctx.setObject("connection", this);
        ctx.setObject("statestore", new ConnectionSession());
        return ctx;
    }

    /** Runs an operation by its script name with the given inputs; returns the rows it pushed. */
    public java.util.List<OutputSink> run(String op, String... nameValues) throws ApiException {
        ApiContext ctx = newContext();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            ctx.set(nameValues[i], nameValues[i + 1]);
        }
        OpRegistry.run(OpRegistry.find(op), ctx);
        return ctx.getRows();
    }
}
