package DraleNix;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Runs the driver's SQL: SELECT on an SAP table through sapadoRetrieveData, EXEC through sapadoExecuteFunction. */
public class SapSqlExecutor {
    public final List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
    public final List<String[]> rows = new ArrayList<String[]>();
    private final SapConnectionRef ref;

    public SapSqlExecutor(SapConnectionRef ref) {
        this.ref = ref;
    }

    public SapSqlExecutor run(String sql) throws ApiException {
        SqlStatementParser parser = new SqlStatementParser(sql);
        if (parser.isExec()) {
            exec(parser.parseExec());
        } else {
            select(parser.parseSelect(), sql);
        }
        return this;
    }

    /** Runs op until it leaves no rows@next page key; returns all rows. */
    private List<OutputSink> runPaged(String op, ApiContext ctx) throws ApiException {
        List<OutputSink> all = new ArrayList<OutputSink>();
        while (true) {
            ctx.getRows().clear();
            OpRegistry.run(OpRegistry.find(op), ctx);
            all.addAll(ctx.getRows());
            String next = all.isEmpty() ? null : all.get(all.size() - 1).get("rows@next");
            if (StringUtil.isEmpty(next) || ctx.getRows().isEmpty()) {
                return all;
            }
            ctx.set("rows@next", next);
        }
    }

    private ColumnMeta column(String name, String label, int type, String table) {
        return new ColumnMeta(ref.getCatalog(), table, table, name, label, type, 0);
    }

    private void select(SelectNode node, String sql) throws ApiException {
        String table = node.getTableName();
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
        for (OutputSink row : runPaged("sapadoRetrieveData", ctx)) {
            String[] values = new String[keys.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(keys.get(i));
            }
            rows.add(values);
        }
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
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new ApiException("SQL", "The ORDER BY column '" + name + "' is not selected.");
    }

    private static int compare(String a, String b, int type) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (type == Types.INTEGER || type == Types.DOUBLE || type == Types.DECIMAL || type == Types.BIGINT) {
            try {
                return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
            } catch (NumberFormatException ex) {
                // compared as text
            }
        }
        return a.compareTo(b);
    }

    private void exec(TableNode exec) throws ApiException {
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
        for (OutputSink row : runPaged("sapadoExecuteFunction", ctx)) {
            String[] values = new String[keys.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(keys.get(i));
            }
            rows.add(values);
        }
    }
}
