/*
 * Adapts the QueryPlanner hooks for a UNION statement. The output is a single wildcard column over
 * the first query, expanded into bindings. There are no conditions and no collected or prepared
 * queries, and limit and offset come from the statement. unionPlan is shared state: planColumns
 * sets it and getColumns returns it, creating a bare wildcard if planning has not run yet.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.Iterator;

public class UnionQueryPlanner extends QueryPlanner {
    private ColumnReference unionPlan;

    UnionQueryPlanner(EngineConnection session, Request request, UnionStatement union, ContextCallback<EngineConnection> listener, PlannerOptions options) {
        super(session, request, union, listener, options);
    }

    @Override
    protected void planColumns(ObjectList<ColumnReference> columns, ArrayList<SqlQuery> queries) throws Exception {
        UnionStatement statement = (UnionStatement) getStatement();
        ObjectList left = statement.getLeft().getTargetList();
        ObjectList right = statement.getRight().getTargetList();
        // Checked only when both sides expose a target list: 3 versus 2 expressions throws, while
        // a null side skips the check.
        if (left != null && right != null && left.size() != right.size()) {
            throw new Exception("Queries combined using a UNION operator must have an equal number of expressions in their target lists");
        }
        // Needs at least one query; an empty list makes get(0) throw IndexOutOfBoundsException.
        SqlQuery first = queries.get(0);
        ColumnReference wildcard = new WildcardColumn(first);
        this.unionPlan = wildcard;
        Iterator iterator = expandColumns(new QueryPlanner.ColumnSource(0, wildcard.getName(), first), null, null, false, queries).iterator();
        while (iterator.hasNext()) {
            addColumn((ColumnBinding) iterator.next(), queries);
        }
    }

    @Override
    protected SqlQuery getSourceQuery(ConnectionRequest request) {
        SqlQuery query = super.getSourceQuery(request);
        // When the base planner finds no query, the right side of the union supplies it.
        if (query == null) {
            query = ((UnionStatement) request).getRight().getQuery();
        }
        return query;
    }

    @Override
    protected ObjectList<Condition> getConditions(ConnectionRequest request) throws Exception {
        return null;
    }

    @Override
    protected ObjectList<RfcTableParam> getTableParams(ConnectionRequest request) throws Exception {
        return ((UnionStatement) request).getParams();
    }

    @Override
    protected void collectQueries(ConnectionRequest request, ArrayList<SqlQuery> queries) throws Exception {
    }

    @Override
    protected ObjectList<ColumnReference> getColumns(ConnectionRequest request) throws Exception {
        ObjectList<ColumnReference> columns = new ObjectList<>();
        // Creates a wildcard with no source query when none exists yet. A later planColumns call
        // replaces it, while lists returned earlier still hold the old one.
        if (this.unionPlan == null) {
            this.unionPlan = new WildcardColumn();
        }
        columns.add(this.unionPlan);
        return columns;
    }

    @Override
    protected SqlQuery resolveQuery(ConnectionRequest request, SqlQuery query) {
        return query;
    }

    @Override
    protected void prepareQueries(ArrayList<SqlQuery> queries) {
    }

    @Override
    protected void applyOptions(ConnectionRequest request, ResultSettings target) throws Exception {
        // The cast throws ClassCastException for any request that is not a UnionStatement.
        UnionStatement statement = (UnionStatement) request;
        target.setLimit(statement.getLimit());
        target.setOffset(statement.getOffset());
    }
}
