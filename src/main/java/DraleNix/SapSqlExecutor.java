package DraleNix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Runs the driver's SQL through the built-in scripts: SELECT on an SAP table through SYS_DATA (sapadoRetrieveData),
 * SELECT on a script view (sys_tables, SearchFunctions, ...) through its script, EXEC of a function module through
 * SYS_CALL (sapadoExecuteFunction), EXEC of a script procedure (CreateSchema, ListQueries, ...) through its script.
 */
public class SapSqlExecutor {
    public final List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
    public final List<String[]> rows = new ArrayList<String[]>();
    private final SapConnectionRef ref;

    public SapSqlExecutor(SapConnectionRef ref) {
        this.ref = ref;
    }

    public SapSqlExecutor run(String sql) throws ApiException {
        return run(sql, new SqlStatementParser(sql).parseQuery());
    }

    /** Runs a parsed statement (AutoCache adds the key columns to a SELECT). */
    SapSqlExecutor run(String sql, Node node) throws ApiException {
        boolean enhanced = StringUtil.parseBoolean(ref.getPropertyValue("SupportEnhancedSQL"), true);
        if (!enhanced && (!(node instanceof TableSelect) || node.getTable() == null || !node.getRelations().isEmpty() || node.isDistinct())) {
            throw new ApiException("SQL", "The statement needs SupportEnhancedSQL=true (UNION, JOIN, DISTINCT and SELECT without FROM are done in the driver).");
        }
        if (node instanceof TableSelect && (!enhanced || isScript((TableSelect) node))) {
            select((TableSelect) node, sql);
            return this;
        }
        try {
            ClientSelect.Frame result = new ClientSelect(ref, sql).run(node);
            columns.addAll(result.meta);
            for (Object[] r : result.rows) {
                String[] values = new String[r.length];
                for (int i = 0; i < r.length; i++) {
                    values[i] = ClientSelect.text(r[i]);
                }
                rows.add(values);
            }
        } catch (ApiException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ApiException("SQL", StringUtil.describe(ex), ex);
        }
        return this;
    }

    /** A SELECT on a script view, a view schema file or SYS_DATA / SYS_CALL: read as the script gives it. */
    private boolean isScript(TableSelect node) throws ApiException {
        String table = node.getTableName();
        return table != null && (table.toUpperCase().startsWith("SYS_") || ScriptView.find(table + ".RSD") != null
                || ScriptView.inLocation(ref, table, ".rsd") != null);
    }

    /** Runs a script until its last item leaves no rows@next page key; returns all items. */
    private List<OutputSink> runPaged(String script, ApiContext ctx) throws ApiException {
        ScriptView view = ScriptView.find(script);
        List<OutputSink> all = new ArrayList<OutputSink>();
        while (true) {
            List<OutputSink> page = view.run(ctx, ctx.getItem(), "GET");
            all.addAll(page);
            String next = page.isEmpty() ? null : page.get(page.size() - 1).get("rows@next");
            if (StringUtil.isEmpty(next)) {
                return all;
            }
            ctx.set("rows@next", next);
        }
    }

    /** A script view or procedure: its input from the WHERE equalities (or EXEC arguments), its declared columns. */
    private void script(ScriptView view, String kind, OutputSink input, String table) throws ApiException {
        script(view, ref.newContext(), kind, input, table);
    }

    private void script(ScriptView view, ApiContext ctx, String kind, OutputSink input, String table) throws ApiException {
        List<OutputSink> items = view.run(ctx, input, "GET");
        List<String> keys = new ArrayList<String>();
        for (String[] c : view.getColumns(kind)) {
            keys.add(c[0]);
            columns.add(column(c[0], c[0], SapTypeMapper.toSqlType(c[1]), table));
        }
        if (keys.isEmpty()) {
            for (OutputSink item : items) {
                for (String n : item.getFieldNames()) {
                    if (!keys.contains(n) && item.get(n) != null) {
                        keys.add(n);
                        columns.add(column(n, n, Types.VARCHAR, table));
                    }
                }
            }
        }
        addRows(items, keys);
    }

    /** A row per item: its values of the keys, in their order. */
    private void addRows(List<OutputSink> items, List<String> keys) {
        for (OutputSink item : items) {
            String[] values = new String[keys.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = item.get(keys.get(i));
            }
            rows.add(values);
        }
    }

    /** Keeps the selected columns (in their order) of a script's result, unless it selects *. */
    private void project(TableSelect node) throws ApiException {
        List<Integer> picked = new ArrayList<Integer>();
        for (ColumnReference c : node.getColumns()) {
            if (c instanceof WildcardColumn) {
                return;
            }
            int i = 0;
            while (i < columns.size() && !columns.get(i).getName().equalsIgnoreCase(c.getName())) {
                i++;
            }
            if (i == columns.size()) {
                throw new ApiException("SQL", "The column '" + c.getName() + "' does not exist.");
            }
            picked.add(i);
        }
        List<ColumnMeta> cols = new ArrayList<ColumnMeta>();
        for (int i : picked) {
            cols.add(columns.get(i));
        }
        for (int r = 0; r < rows.size(); r++) {
            String[] row = new String[picked.size()];
            for (int k = 0; k < row.length; k++) {
                row[k] = rows.get(r)[picked.get(k)];
            }
            rows.set(r, row);
        }
        columns.clear();
        columns.addAll(cols);
    }

    /** The column = 'value' conditions of a WHERE (joined by AND) as script inputs. */
    private static void inputs(Expression where, OutputSink input) {
        if (where instanceof AndCondition && ((AndCondition) where).getOperator() == LogicalOperator.And) {
            inputs(((AndCondition) where).getLeft(), input);
            inputs(((AndCondition) where).getRight(), input);
        } else if (where instanceof Comparison && ((Comparison) where).getOperator() == ComparisonOperator.EQUAL
                && ((Comparison) where).getLeft() instanceof NamedFieldRef && ((Comparison) where).getRight() instanceof Constant) {
            input.set(((NamedFieldRef) ((Comparison) where).getLeft()).getName(), ((Constant) ((Comparison) where).getRight()).getValue("")); 
        }
    }

    private ColumnMeta column(String name, String label, int type, String table) {
        return new ColumnMeta(ref.getCatalog(), table, table, name, label, type, 0);
    }

    void select(TableSelect node, String sql) throws ApiException {
        String table = node.getTableName();
        ScriptView view = table.toUpperCase().startsWith("SYS_DATA") || table.equalsIgnoreCase("SYS_CALL") ? null : ScriptView.find(table + ".RSD");
        if (view != null) {
            OutputSink input = new OutputSink();
            inputs(node.getWhere(), input);
            script(view, "attr", input, table);
            project(node);
            return;
        }
        ScriptView file = ScriptView.inLocation(ref, table, ".rsd");
        if (file != null) {
            OutputSink input = new OutputSink();
            inputs(node.getWhere(), input);
            ApiContext ctx = ref.newContext();
            ctx.setObject("query", QueryInfo.ofSelect(sql, node));
            script(file, ctx, "attr", input, table);
            project(node);
            return;
        }
        ApiContext ctx = ref.newContext();
        ctx.setObject("query", QueryInfo.ofSelect(sql, node));
        ctx.set("Table", table);
        ColumnSet schema = FieldFormatter.getColumnSet(ctx, table);
        List<String> keys = new ArrayList<String>();
        for (ColumnReference c : node.getColumns()) {
            if (c instanceof WildcardColumn) {
                for (int i = 0; i < schema.getColumnCount(); i++) {
                    if (!"ReplicateDateTimeColumn".equals(schema.getName(i))) {
                        columns.add(schema.getColumn(i));
                        keys.add(schema.getName(i));
                    }
                }
            } else if (c instanceof Locator) {
                String label = c.getAlias() == null ? c.getName() : c.getAlias();
                columns.add(column(label, label, Types.INTEGER, table));
                keys.add(label);
            } else {
                ColumnMeta m = MetadataResolver.findColumn(c.getName(), schema);
                columns.add(c.getAlias() == null || c.getAlias().equals(c.getName()) ? m
                        : new ColumnMeta(m.getCatalog(), table, table, m.getName(), c.getAlias(), m.getDataType(), m.getLength()));
                keys.add(m.getName());
            }
        }
        addRows(runPaged("SYS_DATA.RSD", ctx), keys);
        if (!node.getOrderBy().isEmpty()) {
            Comparator<String[]> order = null;
            for (String[] by : node.getOrderBy()) {
                final int i = keyIndex(keys, by[0]);
                final int type = columns.get(i).getDataType();
                Comparator<String[]> c = (a, b) -> compare(a[i], b[i], type);
                if (by[1].equals("DESC")) {
                    c = c.reversed();
                }
                order = order == null ? c : order.thenComparing(c);
            }
            rows.sort(order);
        }
    }

    private static int keyIndex(List<String> keys, String name) throws ApiException {
        if (name != null && name.matches("\\d+")) {
            return Integer.parseInt(name) - 1;
        }
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new ApiException("SQL", "The ORDER BY column '" + name + "' is not selected.");
    }

    private static int compare(String a, String b, int type) {
        boolean number = type == Types.INTEGER || type == Types.DOUBLE || type == Types.DECIMAL || type == Types.BIGINT;
        return number || a == null || b == null ? ClientSelect.compare(a, b) : a.compareTo(b);
    }

    void exec(TableNode exec) throws ApiException {
        ScriptView view = ScriptView.find(exec.getName() + ".RSB");
        ScriptView schema = view == null ? ScriptView.inLocation(ref, exec.getName(), ".rsb") : null;
        if (schema != null) {
            OutputSink input = new OutputSink();
            for (TableNode arg : exec.getChildren()) {
                input.set(arg.getName(), ((Constant) arg.getInner()).getValue(""));
            }
            ApiContext ctx = ref.newContext();
            ctx.setObject("query", QueryInfo.ofSchema(exec.getName()));
            List<OutputSink> items = schema.run(ctx, input, "GET");
            List<String> keys = new ArrayList<String>();
            for (OutputSink item : items) {
                for (String n : item.getFieldNames()) {
                    if (!keys.contains(n)) {
                        keys.add(n);
                        columns.add(column(n, n, Types.VARCHAR, exec.getName()));
                    }
                }
            }
            addRows(items, keys);
            return;
        }
        if (view != null) {
            OutputSink input = new OutputSink();
            for (TableNode arg : exec.getChildren()) {
                input.set(arg.getName(), ((Constant) arg.getInner()).getValue(""));
            }
            script(view, "output", input, exec.getName());
            return;
        }
        ApiContext ctx = ref.newContext();
        ctx.setObject("query", QueryInfo.ofExec(exec));
        List<String> keys = new ArrayList<String>();
        try {
            for (ViewInfo v : ref.getViews("", "", exec.getName())) {
                if (v.getType() != 1) {
                    columns.add(column(v.getName(), v.getName(), v.getTypeCode(), exec.getName()));
                    keys.add(v.getName());
                }
            }
        } catch (ApiException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ApiException("EXEC", StringUtil.describe(ex), ex);
        }
        addRows(runPaged("SYS_CALL.RSD", ctx), keys);
    }
}
