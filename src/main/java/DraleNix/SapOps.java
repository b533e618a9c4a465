package DraleNix;

import java.io.File;
import java.util.List;

/**
 * The operations of the built-in scripts that have no class of their own: list procedures, test the connection,
 * list a table's key columns as its index, clear the metadata cache, write a table schema, run an SAP query, and
 * install a licence (refused by the licence stand-in).
 */
public class SapOps {
    /** sapadoListProcedures: the script procedures (CreateSchema, ListQueries, ...) and the function modules named. */
    static void listProcedures(ApiContext ctx) throws ApiException {
        String name = ctx.get("procedureName");
        boolean found = false;
        for (String script : RsbScriptCatalog.getDefault().getScriptNames()) {
            String proc = script.substring(0, script.length() - 4);
            if (script.endsWith(".RSB") && !proc.startsWith("SYS_") && (StringUtil.isEmpty(name) || SapMetaData.like(name, proc))) {
                ctx.setOutput("ProcedureName", ScriptView.find(script).getTitle());
                ctx.setOutput("Description", ScriptView.find(script).getDescription());
                ctx.push();
                found = true;
            }
        }
        if (!StringUtil.isEmpty(name) && !found) {
            OutputSink item = ctx.getItem().copy();
            item.set("filter", name.replace('%', '*'));
            for (OutputSink fm : ctx.read(new FunctionSearchCommand(), item)) {
                ctx.setOutput("ProcedureName", fm.get("Name"));
                ctx.setOutput("Description", fm.get("STEXT"));
                ctx.push();
            }
        }
    }

    /** sapTestSapConnection: logs on and pings the system. */
    static void testConnection(ApiContext ctx) throws ApiException {
        SapSession c = new SapSession();
        c.connect(ctx);
        try {
            c.connection.setFunctionName("RFC_PING");
            c.connection.loadDefinition();
            c.connection.executeFunction();
        } finally {
            c.closeQuietly(c.connection, null);
        }
        ctx.setOutput("Success", "true");
        ctx.push();
    }

    /** coreListIndexes: the key columns of TableName as its primary index. */
    static void listIndexes(ApiContext ctx) throws ApiException {
        String table = ctx.get("TableName");
        int i = 0;
        for (ColumnMeta key : FieldFormatter.resolveKeyColumns((ConnectionRef) ctx.getObject("connection"), table)) {
            ctx.setOutput("IndexName", "PK_" + table);
            ctx.setOutput("ColumnName", key.getName());
            ctx.setOutput("TableName", table);
            ctx.setOutput("IsUnique", "true");
            ctx.setOutput("IsPrimary", "true");
            ctx.setOutput("Type", "3");
            ctx.setOutput("SortOrder", "A");
            ctx.setOutput("OrdinalPosition", "" + ++i);
            ctx.push();
        }
    }

    /** coreClearMetadataCache: forgets the table schemas read so far. */
    static void clearMetadataCache(ApiContext ctx) throws ApiException {
        ConnectionSession session = ((ConnectionRef) ctx.getObject("connection")).getSession();
        MetadataCacheContext metadata = (MetadataCacheContext) session.getAttribute(CacheRouter.METADATA);
        try {
            if (metadata != null) {
                metadata.release();
                metadata.initialize();
            }
        } catch (Exception ex) {
            throw new ApiException("coreClearMetadataCache", StringUtil.describe(ex), ex);
        }
        for (String key : session.keys()) {
            if (key.startsWith("columns:") && (StringUtil.isEmpty(ctx.get("Name")) || key.equalsIgnoreCase("columns:" + ctx.get("Name")))) {
                session.setAttribute(key, null);
            }
        }
    }

    /** sapadoCreateSchema / coreCreateSchema: a view schema (.rsd) of a table that reads it with sapadoRetrieveData. */
    static void createTableSchema(ApiContext ctx, boolean toFileName) throws ApiException {
        String table = toFileName ? ctx.get("TableName") : ctx.get("Table");
        ConnectionRef conn = (ConnectionRef) ctx.getObject("connection");
        File file;
        if (toFileName) {
            file = new File(ctx.get("FileName"));
        } else {
            if (StringUtil.isEmpty(conn.getProperty("Location"))) {
                throw new ApiException("CreateTableSchema", "The Location connection property must be specified. The Location is the folder where schema files are created.");
            }
            file = new File(conn.getProperty("Location"), StringUtil.toIdentifier(table).replaceFirst("^_", "") + ".rsd");
        }
        String desc = StringUtil.defaultIfEmpty(ctx.get("TableDescription"), "The SAP table " + table + ".");
        StringBuilder sb = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n\n");
        sb.append("  <api:info title=\"").append(StringUtil.escapeXml(table)).append("\" description=\"").append(StringUtil.escapeXml(desc)).append("\">\n");
        ColumnMeta[] columns = FieldFormatter.getColumns(ctx, table);
        for (ColumnMeta m : columns) {
            sb.append("    <attr name='").append(StringUtil.escapeXml(m.getName())).append("' xs:type='").append(m.getAttribute("DataTypeName")).append("'")
                    .append(MetadataResolver.formatColumnAttributes(m.getDataType(), m.getLength(), m.getPrecision(), m.getScale()))
                    .append(m.isKey() ? " key='true'" : "").append(" description='").append(StringUtil.escapeXml(StringUtil.defaultIfEmpty(m.getDescription(), m.getName())))
                    .append("' other:internalname='").append(StringUtil.escapeXml(StringUtil.defaultIfEmpty(m.getAttribute("other:internalname"), m.getName())))
                    .append("' other:datatype='").append(StringUtil.defaultIfEmpty(m.getAttribute("other:datatype"), "")).append("'/>\n");
        }
        sb.append("  </api:info>\n\n  <api:set attr=\"table\" value=\"").append(StringUtil.escapeXml(table)).append("\"/>\n\n");
        sb.append("  <api:script method=\"GET\">\n    <api:push op=\"").append(StringUtil.defaultIfEmpty(ctx.get("getop"), "sapadoRetrieveData"))
                .append("\"/>\n  </api:script>\n\n</api:script>\n");
        try {
            if (file.getAbsoluteFile().getParentFile() != null) {
                java.nio.file.Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            }
            java.nio.file.Files.write(file.toPath(), sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException ex) {
            throw new ApiException("CreateSchema", "The file " + file + " could not be written: " + ex.getMessage(), ex);
        }
        ctx.setOutput("Result", "Success");
        ctx.setOutput("SchemaFile", file.getPath());
        ctx.setOutput("Columns", "" + columns.length);
        ctx.push();
    }

    /** sapadoExecuteQuery: runs an SAP query (queryname, usergroup, variant) and pushes its list lines by field name. */
    static void executeQuery(ApiContext ctx) throws ApiException {
        new SapConnection() {
            void run() throws ApiException {
                try {
                    configure(ctx);
                    connection.setQueryName(ctx.get("queryname"));
                    connection.setUserGroup(ctx.get("usergroup"));
                    connection.setWorkspace("local".equalsIgnoreCase(ctx.get("Workspace")) ? 0 : 1);
                    if (!StringUtil.isEmpty(ctx.get("Variant"))) {
                        connection.setVariant(ctx.get("Variant"));
                    }
                    connection.loadFieldList();
                    QueryInfo info = (QueryInfo) ctx.getObject("query");
                    if (info != null && info.getNode() != null) {
                        // the WHERE's conditions on selection fields (the schema's inputs with their index) become selection ranges
                        SapTableQuery where = new SapTableQuery();
                        where.setStructure(ColumnSet.of(ScriptView.inLocation((ConnectionRef) ctx.getObject("connection"), info.getQueryName(), ".rsd")
                                .getSchemaColumns(info.getQueryName())));
                        where.parseOptions(info.getNode(), false);
                        for (SelectOption o : where.getOptions()) {
                            VariableRange range = new VariableRange();
                            range.setOption(java.util.Arrays.asList(VariableRange.OPTIONS).indexOf(o.op));
                            range.setLow(o.low);
                            range.setHigh(o.high);
                            connection.setSelectedIndex(o.index);
                            connection.getSelectedFields().add(range);
                        }
                    }
                    connection.executeQuery();
                    List fields = connection.getFieldMetadata();
                    for (int r = 0; r < connection.getRowCount(); r++) {
                        connection.setRowIndex(r);
                        List values = connection.getCurrentRowValues();
                        for (int i = 0; i < fields.size() && i < values.size(); i++) {
                            ctx.setOutput(StringUtil.toIdentifier(((FieldInfo) fields.get(i)).getName().replace('-', '_')),
                                    ((FieldValue) values.get(i)).getValueText().trim());
                        }
                        ctx.push();
                    }
                } catch (RfcException ex) {
                    throw new SapRuntimeException(ex.getMessage());
                } finally {
                    connection.close();
                }
            }
        }.run();
    }

    /** coreInstallLicense: the licence module is a stand-in that always refuses. */
    static void installLicense(ApiContext ctx) throws ApiException {
        try {
            LicenseManager.LIC_GETNODEID();
        } catch (SecurityException ex) {
            throw new ApiException("coreInstallLicense", ex.getMessage(), ex);
        }
        throw new ApiException("coreInstallLicense", "The licence could not be installed.");
    }
}
