/*
 * Serves an SAP connection through the ResultSetImpl interface: metadata calls copy rows from
 * SapMetaData result sets into descriptor arrays, procedure calls run through SapSqlExecutor, and
 * the lifecycle and transaction methods do nothing. The static systemTable answers a SELECT on
 * sys_procedureparameters by running ProcedureParameterTable.readRows against a fresh instance of
 * this class and projecting the selected columns into an SapResultSet. getCatalogs and getSchemas
 * report the reference's own catalog and schema whatever the arguments.
 */
package DraleNix;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The SAP system as the live data provider of the metadata cache (MetadataCacheContext, CacheMetadata=true): its
 * tables, columns, procedures and procedure parameters read through the sys_ scripts. It runs no queries itself.
 */
public class SapMetadataSource extends ResultSetImpl {
    /**
     * Kept typed as SapConnectionRef for the SAP calls below.
     */
    private final SapConnectionRef ref;

    public SapMetadataSource(SapConnectionRef ref) {
        super(ref);
        this.ref = ref;
    }

    /** SELECT on the driver's system table sys_procedureparameters (ProcedureParameterTable), or null for other SQL. */
    static ResultSet systemTable(SapConnectionRef ref, String sql, java.sql.Statement statement) throws ApiException {
        // A cheap case-insensitive substring test skips parsing for SQL that never names the
        // table.
        if (!sql.toLowerCase().contains("sys_procedureparameters")) {
            return null;
        }
        SqlStatementParser parser = new SqlStatementParser(sql);
        TableSelect node = parser.isExec() ? null : parser.parseSelect();
        // An EXEC statement, or a select whose FROM table is something else, also returns null,
        // even if the name appears elsewhere in the text.
        if (node == null || !"sys_procedureparameters".equalsIgnoreCase(node.getTableName())) {
            return null;
        }
        List<OutputSink> items;
        ProcedureParameterTable table;
        try {
            table = new ProcedureParameterTable();
            // The parsed select serves as the conditions, so its WHERE values become the readRows
            // filters; readRows casts the provider to ResultSetImpl, which this class extends.
            items = table.readRows(new SapMetadataSource(ref), node, new ParamContext());
        } catch (ApiException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ApiException("sys_procedureparameters", StringUtil.describe(ex), ex);
        }
        List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
        // Projection follows select-list order: a wildcard adds every table column, a named one
        // adds its first case-insensitive match, and an unknown name adds nothing, so SELECT *,
        // ColumnName gives eighteen columns.
        for (ColumnReference selected : node.getColumns()) {
            for (ColumnMeta c : table.getColumns()) {
                if (selected instanceof WildcardColumn) {
                    columns.add(c);
                } else if (selected.getName().equalsIgnoreCase(c.getName())) {
                    columns.add(c);
                    break;
                }
            }
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (OutputSink item : items) {
            String[] row = new String[columns.size()];
            for (int i = 0; i < row.length; i++) {
                // Values are looked up by column name in each row from readRows.
                row[i] = item.get(columns.get(i).getName());
            }
            rows.add(row);
        }
        return new SapResultSet(statement, columns.toArray(new ColumnMeta[0]), rows).getResultSet();
    }

    public void open() { }
    public void close() { }
    public void testConnection() { }

    public ProcedureInfo[] getCatalogs() {
        return new ProcedureInfo[] {new ProcedureInfo(ref.getCatalog())};
    }

    public TableInfo[] getSchemas(String catalog) {
        return new TableInfo[] {new TableInfo(ref.getCatalog(), ref.getSchema(), null)};
    }

    public TableDescriptor[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        List<TableDescriptor> tables = new ArrayList<TableDescriptor>();
        ResultSet rs = SapMetaData.getTables(ref, catalog, schema, table, types);
        while (rs.next()) {
            // Columns 1 to 5 of the SAP table listing fill the descriptor; the remaining arguments
            // are fixed.
            tables.add(new TableDescriptor(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), null, rs.getString(5), false, null));
        }
        return tables.toArray(new TableDescriptor[0]);
    }

    public ColumnMeta[] getColumns(String catalog, String schema, String table) throws Exception {
        List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
        ResultSet rs = SapMetaData.getColumns(ref, catalog, schema, table, null);
        while (rs.next()) {
            // Property list holding the key SystemDataType followed by the column's TYPE_NAME.
            List<String> props = new ArrayList<String>();
            props.add("SystemDataType");
            props.add(rs.getString("TYPE_NAME"));
            // COLUMN_SIZE fills two size arguments; one flag is true only for IS_NULLABLE "YES"
            // and another only for "NO", so any other value leaves both false.
            columns.add(new ColumnMeta(rs.getInt("ORDINAL_POSITION"), rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
                    rs.getInt("DATA_TYPE"), 0, rs.getInt("COLUMN_SIZE"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), false, false,
                    false, "YES".equals(rs.getString("IS_NULLABLE")), false, "NO".equals(rs.getString("IS_NULLABLE")), false,
                    rs.getString("REMARKS"), null, props));
        }
        return columns.toArray(new ColumnMeta[0]);
    }

    public PseudoColumnInfo[] getPseudoColumns(String catalog, String schema, String table, int nullable) {
        return new PseudoColumnInfo[0];
    }

    public IndexInfo[] getIndexes(String catalog, String schema, String table) {
        return new IndexInfo[0];
    }

    public ParameterInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        List<ParameterInfo> procedures = new ArrayList<ParameterInfo>();
        ResultSet rs = SapMetaData.getProcedures(ref, catalog, schema, procedure);
        while (rs.next()) {
            procedures.add(new ParameterInfo(rs.getString(1), rs.getString(2), rs.getString(3), null, rs.getString("REMARKS"), null));
        }
        return procedures.toArray(new ParameterInfo[0]);
    }

    public ViewInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
        // Parameter details come straight from the reference's getViews.
        return ref.getViews(catalog, schema, procedure);
    }

    /** A procedure call (kind 4): EXEC of a function module or script procedure. */
    public Context createQuery(QueryRequest request) throws Exception {
        // Any request kind other than 4 is rejected with an SQLException.
        if (request.getKind() != 4) {
            throw new SQLException("The SAP data source runs only procedure calls here.");
        }
        return new DefaultContext(ref, request);
    }

    /** Runs the procedure with its named parameters through the SAP operations (SapSqlExecutor). */
    public ResultCursor execute(Context context, ParameterList parameters, int options) throws Exception {
        // The request's SQL text is used directly as the procedure name.
        String name = context.getRequest().getQueryInfo().getSql();
        TableNode exec = new TableNode(name, new SqlQuery(name));
        for (DataParameter p : parameters) {
            // A leading @ is dropped from each parameter name, so @TABLE becomes TABLE; each value
            // is passed as a string constant.
            TableNode arg = new TableNode(p.getName().startsWith("@") ? p.getName().substring(1) : p.getName(), null);
            arg.setInner(new Constant(p.getStringValue()));
            exec.getChildren().add(arg);
        }
        SapSqlExecutor result = new SapSqlExecutor(ref);
        result.exec(exec);
        // Every result row is copied into memory before the cursor is returned.
        MemoryResultTable rows = new MemoryResultTable(result.columns.toArray(new ColumnMeta[0]));
        for (String[] row : result.rows) {
            rows.addRow(row);
        }
        return rows;
    }

    public ExecutionPlan prepareContext(Context context) { return null; }
    public void closeContext(Context context) { }
    /**
     * Always reports auto-commit; the transaction methods around it do nothing.
     */
    public boolean isAutoCommit() { return true; }
    public void setAutoCommit(boolean autoCommit) { }
    public void beginTransaction() { }
    public void commitTransaction() { }
    public void rollbackTransaction() { }
    public int getTransactionIsolation() { return 0; }
    public void setTransactionIsolation(int level) { }
    public void flushPending() { }
    public Capabilities getCapabilities() { return null; }
    public Hashtable getConnectionProperties() { return new Hashtable(); }
    /**
     * The instance is its own data provider.
     */
    public DataProvider openDataProvider() { return this; }
}
