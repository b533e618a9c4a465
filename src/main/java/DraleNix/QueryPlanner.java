package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** Plans the result of a SELECT: its tables, its result columns (SELECT * expanded from the metadata) and its row window. */
public class QueryPlanner {
    private final EngineConnection session;
    private final Request request;
    private final ConnectionRequest statement;
    private final ContextCallback<EngineConnection> listener;
    private final PlannerOptions options;
    private final List<ColumnBinding> columns = new ArrayList<ColumnBinding>();
    private final ResultSettings settings = new ResultSettings();

    /** A table whose columns are expanded: position in the select list, the column's name, the table. */
    public static class ColumnSource {
        final int position;
        final String name;
        final SqlQuery query;

        public ColumnSource(int position, String name, SqlQuery query) {
            this.position = position;
            this.name = name;
            this.query = query;
        }
    }

    QueryPlanner(EngineConnection session, Request request, ConnectionRequest statement, ContextCallback<EngineConnection> listener, PlannerOptions options) {
        this.session = session;
        this.request = request;
        this.statement = statement;
        this.listener = listener;
        this.options = options == null ? new PlannerOptions() : options;
    }

    /** Plans the statement; the result columns and the row window are then read with getPlannedColumns and getSettings. */
    public void plan() throws Exception {
        if (listener != null) {
            listener.onContext(session);
        }
        ArrayList<SqlQuery> queries = new ArrayList<SqlQuery>();
        collectQueries(statement, queries);
        if (queries.isEmpty() && getSourceQuery(statement) != null) {
            queries.add(getSourceQuery(statement));
        }
        prepareQueries(queries);
        for (int i = 0; i < queries.size(); i++) {
            queries.set(i, resolveQuery(statement, queries.get(i)));
        }
        columns.clear();
        planColumns(getColumns(statement), queries);
        applyOptions(statement, settings);
    }

    public List<ColumnBinding> getPlannedColumns() {
        return columns;
    }

    public ResultSettings getSettings() {
        return settings;
    }

    protected ConnectionRequest getStatement() {
        return statement;
    }

    protected void planColumns(ObjectList<ColumnReference> cols, ArrayList<SqlQuery> queries) throws Exception {
        for (int i = 0; i < cols.size(); i++) {
            ColumnReference c = cols.get(i);
            if (c instanceof WildcardColumn) {
                List<SqlQuery> tables = new ArrayList<SqlQuery>();
                if (c.getTable() != null) {
                    tables.add(c.getTable());
                } else {
                    tables.addAll(queries);
                }
                for (SqlQuery t : tables) {
                    for (ColumnBinding b : expandColumns(new ColumnSource(i, c.getName(), t), null, null, options.includeHidden, queries)) {
                        addColumn(b, queries);
                    }
                }
            } else {
                String name = c.getAlias() != null ? c.getAlias() : c.getName();
                addColumn(new ColumnBinding(columns.size(), name, c.getTable() != null ? c.getTable() : queries.isEmpty() ? null : queries.get(0), null), queries);
            }
        }
    }

    /** The columns of the source's table from the session's metadata (hidden ones only when asked for). */
    protected List<ColumnBinding> expandColumns(ColumnSource source, String catalog, String schema, boolean includeHidden, ArrayList<SqlQuery> queries) throws Exception {
        SqlQuery t = source.query;
        List<ColumnBinding> out = new ArrayList<ColumnBinding>();
        FieldMetadata[] meta = session.getFieldMetadata(catalog != null ? catalog : t.getCatalog(), schema != null ? schema : t.getSchema(), t.getTableName());
        for (int i = 0; meta != null && i < meta.length; i++) {
            if (includeHidden || !meta[i].isHidden()) {
                out.add(new ColumnBinding(source.position, meta[i].getColumnName(), t, meta[i]));
            }
        }
        return out;
    }

    protected void addColumn(ColumnBinding binding, ArrayList<SqlQuery> queries) {
        columns.add(new ColumnBinding(columns.size(), binding.getName(), binding.getTable(), binding.getMetadata()));
    }

    protected SqlQuery getSourceQuery(ConnectionRequest request) {
        return request.getQuery();
    }

    protected ObjectList<Condition> getConditions(ConnectionRequest request) throws Exception {
        ObjectList<Condition> list = new ObjectList<Condition>();
        if (request instanceof Node && ((Node) request).getCondition() != null) {
            list.add(((Node) request).getCondition());
        }
        return list;
    }

    protected ObjectList<RfcTableParam> getTableParams(ConnectionRequest request) throws Exception {
        return request instanceof Node ? ((Node) request).getTableParams() : new ObjectList<RfcTableParam>();
    }

    protected void collectQueries(ConnectionRequest request, ArrayList<SqlQuery> queries) throws Exception {
        if (request instanceof QueryNode) {
            queries.addAll(((QueryNode) request).getQueries());
            for (QueryRelation r : ((QueryNode) request).getRelations()) {
                queries.add(r.getQuery());
            }
        }
    }

    protected ObjectList<ColumnReference> getColumns(ConnectionRequest request) throws Exception {
        return request.getColumns();
    }

    protected SqlQuery resolveQuery(ConnectionRequest request, SqlQuery query) {
        return query.getParentQuery() != null ? query.getParentQuery() : query;
    }

    protected void prepareQueries(ArrayList<SqlQuery> queries) {
        queries.removeIf(q -> q == null);
    }

    protected void applyOptions(ConnectionRequest request, ResultSettings target) throws Exception {
        if (request instanceof Node) {
            target.setLimit(((Node) request).getLimit());
        }
    }
}
