package DraleNix;

import java.util.Hashtable;

public final class FieldFormatter {
    private FieldFormatter() {
    }

    public static Hashtable parseFields(String text) {
        Hashtable<String, String> fields = new Hashtable<String, String>();
        for (String part : StringUtil.split(text, true, ';')) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return fields;
    }

    /** The columns of a table, described once per connection by sapadoListColumns. */
    public static ColumnSet getColumnSet(ApiContext ctx, String table) throws ApiException {
        ConnectionRef conn = (ConnectionRef) ctx.getObject("connection");
        ConnectionSession session = conn.getSession();
        String key = "columns:" + table.toUpperCase();
        ColumnSet set = (ColumnSet) session.getAttribute(key);
        ScriptView schema = set == null ? ScriptView.inLocation(conn, table, ".rsb") : null;
        if (schema != null) {
            set = ColumnSet.of(schema.getSchemaColumns(table));
        }
        if (set == null) {
            OutputSink item = new OutputSink();
            item.set("tablename", table);
            final java.util.List<ColumnMeta> columns = new java.util.ArrayList<ColumnMeta>();
            for (OutputSink row : ctx.read(OpRegistry.find("sapadoListColumns"), item)) {
                java.util.List<String> props = new java.util.ArrayList<String>();
                for (String n : row.getFieldNames()) {
                    props.add(n);
                    props.add(row.get(n));
                }
                columns.add(new ColumnMeta(columns.size() + 1, conn.getCatalog(), conn.getSchema(), table, row.get("ColumnName"),
                        SapTypeMapper.toSqlType(row.get("DataTypeName")), 0, StringUtil.parseInt(row.get("ColumnSize"), 0),
                        StringUtil.parseInt(row.get("NumericPrecision"), 0), StringUtil.parseInt(row.get("NumericScale"), 0), false,
                        false, StringUtil.parseBoolean(row.get("IsPseudoColumn"), false), true, true,
                        StringUtil.parseBoolean(row.get("IsKey"), false), false, row.get("Description"), null, props));
            }
            if (columns.isEmpty()) {
                throw new ApiException("ListColumns", "The table '" + table + "' does not exist.");
            }
            set = ColumnSet.of(columns);
            session.setAttribute(key, set);
        }
        return set;
    }

    public static ColumnMeta[] getColumns(ApiContext ctx, String table) throws ApiException {
        ColumnSet set = getColumnSet(ctx, table);
        ColumnMeta[] result = new ColumnMeta[set.getColumnCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = set.getColumn(i);
        }
        return result;
    }

    /** The table of that name (with UseLabels its SAP name is other:internaltablename). */
    public static TableDescriptor findTable(ApiContext ctx, String name, boolean required) throws ApiException {
        ConnectionRef conn = (ConnectionRef) ctx.getObject("connection");
        TableList tables = conn.getTables(null, null, name);
        if (tables.isEmpty()) {
            return required ? new TableDescriptor(conn.getCatalog(), conn.getSchema(), name, "VIEW", null, null, false,
                    new String[] {"other:internaltablename=" + name.toUpperCase()}) : null;
        }
        return tables.get(0);
    }

    public static TableDescriptor resolve(ApiContext ctx, String name, boolean required) throws ApiException {
        return findTable(ctx, name, required);
    }

    /** The key columns of a table. */
    public static ColumnMeta[] resolveKeyColumns(ConnectionHost host, String table) throws ApiException {
        ApiContext ctx = ((SapConnectionRef) host).newContext();
        java.util.List<ColumnMeta> keys = new java.util.ArrayList<ColumnMeta>();
        for (ColumnMeta m : getColumns(ctx, table)) {
            if (m.isKey()) {
                keys.add(m);
            }
        }
        return keys.toArray(new ColumnMeta[0]);
    }

    /** The aliases of the aggregate columns named function (e.g. COUNT) of a select list. */
    public static java.util.List<String> splitFields(String function, Node node) {
        java.util.List<String> result = new java.util.ArrayList<String>();
        for (ColumnReference c : node.getColumns()) {
            if (c instanceof Locator && function.equalsIgnoreCase(c.getName())) {
                result.add(c.getAlias() == null ? c.getName() : c.getAlias());
            }
        }
        return result;
    }

    /** Sets the count under each count column of the select list. */
    public static void collectCounts(java.util.List<String> fields, String count, OutputSink out) {
        for (String f : fields) {
            out.setColumn(f, count);
        }
    }

    /** The definition of a table as the connection lists it (its type in other:tabletype); null when not found unless required. */
    public static TableDescriptor getDefinition(ConnectionHost connection, String catalog, String schema, String table, boolean ignoreCase,
            boolean required) throws Exception {
        TableDescriptor[] tables = connection.getColumns(catalog, schema, table);
        for (int i = 0; tables != null && i < tables.length; i++) {
            if (ignoreCase ? table.equalsIgnoreCase(tables[i].getName()) : table.equals(tables[i].getName())) {
                return tables[i];
            }
        }
        if (required) {
            throw new ApiException("FieldFormatter", "The table '" + table + "' was not found.");
        }
        return null;
    }
}
