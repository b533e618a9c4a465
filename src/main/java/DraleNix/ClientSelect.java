package DraleNix;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A SELECT with SupportEnhancedSQL=true: the statement is rewritten (dummy table, IN lists, semi/anti joins, DISTINCT),
 * its result columns resolved (StatementAnalyzer), each SAP table read with what TableAggregateFilter lets go into
 * RFC_READ_TABLE, and the rest (joins, filters, functions, ORDER BY, DISTINCT, LIMIT, UNION) done on the client.
 */
public class ClientSelect {
    private final SapConnectionRef ref;
    private final String sql;
    private final List<Exception> errors = new ArrayList<Exception>();
    private boolean wholeToSap;

    /** Rows of tables or of a result: each column's table and name (and metadata). */
    public static class Frame {
        public final List<SqlQuery> tables = new ArrayList<SqlQuery>();
        public final List<String> names = new ArrayList<String>();
        public final List<ColumnMeta> meta = new ArrayList<ColumnMeta>();
        public List<Object[]> rows = new ArrayList<Object[]>();
    }

    /** -x (11), NOT x (12), ~x (13) of a select list or WHERE, evaluated by UnaryExpression. */
    public static class Unary extends Expression {
        final int op;
        final Expression operand;

        public Unary(int op, Expression operand) {
            this.op = op;
            this.operand = operand;
        }

        public boolean isConstant() {
            return operand.isConstant();
        }

        public SyntaxNode getNode() {
            return () -> NodeType.VALUE;
        }

        public Object clone() {
            return new Unary(op, (Expression) operand.clone());
        }

        protected void copyFrom(Expression e) {
        }

        public void accept(ExpressionVisitor visitor) throws Exception {
            visitor.visit(this);
            operand.accept(visitor);
        }
    }

    public ClientSelect(SapConnectionRef ref, String sql) {
        this.ref = ref;
        this.sql = sql;
    }

    public Frame run(Node n) throws Exception {
        if (n instanceof UnionStatement) {
            return union((UnionStatement) n);
        }
        QueryNode q = (QueryNode) n;
        joinKeys(q);
        new ExceptionCollector(null, errors).walk(q);
        new DummyTableAnalyzer(null, errors).visit(q, null);
        check();
        inLists(q);
        new ProcedureRunner(new RewriteContext(RewriteRule.SemiAntiJoinIN), errors).run(q);
        new DistinctRewriter(new RewriteContext(RewriteRule.Distinct), errors).run(q);
        check();
        Frame result = select(q);
        int limit = q.getRowLimit(), offset = q.getRowOffset();
        if (!wholeToSap && (offset > 0 || limit > 0)) {
            int from = Math.min(offset, result.rows.size());
            result.rows = new ArrayList<Object[]>(result.rows.subList(from, limit > 0 ? Math.min(result.rows.size(), from + limit) : result.rows.size()));
        }
        return result;
    }

    /** A JOIN of an SAP table without ON joins on the foreign keys (References [table].[field]) that ConstraintMatcher matches with the joined table's columns. */
    private void joinKeys(QueryNode q) throws Exception {
        SqlQuery from = q.getPrimaryQuery();
        if (from == null || from.getNode() != null) {
            return;
        }
        ObjectList<QueryRelation> relations = from.getRelations();
        for (int i = 0; i < relations.size(); i++) {
            QueryRelation r = relations.get(i);
            SqlQuery right = r.getQuery();
            if (r.getCondition() != null || "CROSS".equals(r.getJoinType()) || right.getNode() != null) {
                continue;
            }
            List<Condition> on = new ArrayList<Condition>();
            ConstraintMatcher matcher = new ConstraintMatcher();
            SqlQuery checkTable = new SqlQuery(right.getName());
            for (ColumnMeta l : ref.getFieldMetadata(null, null, from.getName())) {
                String refs = l.getProperty("References");
                if (refs == null || !refs.startsWith("[" + right.getName().toUpperCase() + "].[")) {
                    continue;
                }
                NamedFieldRef foreignKey = new NamedFieldRef(checkTable, l.getColumnName());
                foreignKey.setMeta(new Metadata(l.getColumnName(), l.getDataType(), refs.substring(right.getName().length() + 4, refs.length() - 1)));
                for (ColumnMeta k : ref.getFieldMetadata(null, null, right.getName())) {
                    if (matcher.matches(new NamedFieldRef(checkTable, k.getColumnName()), foreignKey)) {
                        on.add(new Comparison(new NamedFieldRef(from, l.getColumnName()), ComparisonOperator.EQUAL, new NamedFieldRef(right, k.getColumnName())));
                    }
                }
            }
            if (!on.isEmpty()) {
                relations.set(i, new QueryRelation(right, r.getJoinType(), and(on)));
            }
        }
        q.setPrimaryQuery(from);
    }

    /** A SELECT that PushdownAnalyzer finds Complete (but for an aggregation) and whose plain columns, COUNT and conditions TableAggregateFilter all accepts (and *, which the read expands) goes to SAP as it is. */
    private boolean wholeToSap(QueryNode q) {
        SqlQuery t = q.getPrimaryQuery();
        wholeToSap = false;
        if (!(q instanceof TableSelect) || t.getNode() != null || DummyTableAnalyzer.DUMMY_SCHEMA_NAME.equals(t.getSchema())) {
            return false;
        }
        // an aggregation (PushdownAnalyzer's SubSelect of the select itself) is TableAggregateFilter's to accept (COUNT with a ReadTableFunction)
        PushdownAnalyzer pushdown = new PushdownAnalyzer(new ParsedQuery(new QueryInfo(q)));
        if (pushdown.getState() != PushdownLevel.Complete && !pushdown.getConditions().keySet().equals(java.util.EnumSet.of(ConditionKind.SubSelect))) {
            return false;
        }
        for (ColumnReference c : q.getColumns()) {
            if (!(c instanceof WildcardColumn && ((WildcardColumn) c).getTable() == null) && !(c instanceof NamedFieldRef && c.getInner() == null)
                    && !(c instanceof Locator && "COUNT".equalsIgnoreCase(c.getName()))) {
                return false;
            }
        }
        TableAggregateFilter filter = new TableAggregateFilter();
        filter.setConnection(ref, false);
        NodeResult r = filter.process(q);
        r.clientColumns.removeIf(c -> c instanceof WildcardColumn);
        wholeToSap = r.isComplete();
        return wholeToSap;
    }

    private void check() throws Exception {
        if (!errors.isEmpty()) {
            throw errors.get(0);
        }
    }

    private Frame union(UnionStatement u) throws Exception {
        new DummyTableAnalyzer(null, errors).visit(u, null);
        check();
        UnionQueryPlanner planner = new UnionQueryPlanner(ref, null, u, null, null);
        planner.plan();
        Frame left = run(u.getLeft());
        Frame right = run(u.getRight());
        left.rows.addAll(right.rows);
        if (!"UNION ALL".equals(u.getOperator())) {
            left.rows = distinct(left.rows);
        }
        for (int i = u.getOrderBy().size() - 1; i >= 0; i--) {
            final String[] by = u.getOrderBy().get(i);
            final int column = by[0] != null && by[0].matches("\\d+") ? Integer.parseInt(by[0]) - 1 : find(left, null, by[0]);
            left.rows.sort((a, b) -> "DESC".equals(by[1]) ? compare(b[column], a[column]) : compare(a[column], b[column]));
        }
        int offset = Math.min(Math.max(planner.getSettings().getOffset(), 0), left.rows.size());
        int limit = planner.getSettings().getLimit();
        left.rows = new ArrayList<Object[]>(left.rows.subList(offset, limit > 0 ? Math.min(left.rows.size(), offset + limit) : left.rows.size()));
        return left;
    }

    /** A top-level x IN (SELECT ...) becomes x IN (the inner query's values), through InClauseFilter. */
    private void inLists(QueryNode q) throws Exception {
        List<Condition> kept = new ArrayList<Condition>();
        boolean changed = false;
        for (Condition c : conjuncts(q.getCondition(), new ArrayList<Condition>())) {
            if (c instanceof Comparison && ((Comparison) c).getOperator() == ComparisonOperator.IN && ((Comparison) c).getRight() instanceof SubQuery) {
                final Node inner = ((SubQuery) ((Comparison) c).getRight()).getSelect();
                String text = inner instanceof TableSelect ? ((TableSelect) inner).getText() : sql;
                InClauseFilter filter = new InClauseFilter((s, p, r) -> cursor(new ClientSelect(ref, sql).run(inner)), text, null, false, null, null);
                ObjectList<Expression> values = new ObjectList<Expression>();
                List<List<Expression>> lists = filter.getValueLists();
                for (int i = 0; lists != null && i < lists.size(); i++) {
                    values.add(lists.get(i).get(0));
                }
                c = new Comparison(((Comparison) c).getLeft(), ComparisonOperator.IN, new ValueList(values));
                changed = true;
            }
            kept.add(c);
        }
        if (changed) {
            q.setCondition(and(kept));
        }
    }

    private static ResultCursor cursor(Frame f) {
        FieldDef[] defs = new FieldDef[f.names.size()];
        for (int i = 0; i < defs.length; i++) {
            defs[i] = new FieldDef(f.meta.get(i).getColumnLabel(), "", 0, 0, "C", "");
        }
        List<OutputSink> rows = new ArrayList<OutputSink>();
        for (Object[] r : f.rows) {
            OutputSink o = new OutputSink();
            for (int i = 0; i < defs.length; i++) {
                o.set(defs[i].getName(), r[i] == null ? null : text(r[i]));
            }
            rows.add(o);
        }
        return new ListResultCursor(defs, rows, null);
    }

    static List<Condition> conjuncts(Condition c, List<Condition> out) {
        if (c instanceof AndCondition && ((AndCondition) c).getOperator() == LogicalOperator.And
                && ((AndCondition) c).getLeft() instanceof Condition && ((AndCondition) c).getRight() instanceof Condition) {
            conjuncts((Condition) ((AndCondition) c).getLeft(), out);
            conjuncts((Condition) ((AndCondition) c).getRight(), out);
        } else if (c != null) {
            out.add(c);
        }
        return out;
    }

    private static Condition and(List<Condition> list) {
        Condition where = null;
        for (Condition c : list) {
            where = where == null ? c : new CompositeCondition(where, LogicalOperator.And, c);
        }
        return where;
    }

    private Frame select(QueryNode q) throws Exception {
        SqlQuery from = q.getPrimaryQuery();
        from.setSelect(q);
        ItemMatcherFilter aliases = new ItemMatcherFilter(from);
        List<Expression> order = new ArrayList<Expression>();
        for (Expression e : q.getExpressions()) {
            order.add(aliases.matches(e, null) ? aliases.resolve(e, null) : e);
        }
        final List<ColumnReference> items = new ArrayList<ColumnReference>();
        final List<SqlQuery> itemTables = new ArrayList<SqlQuery>();
        final List<FieldMetadata> itemMeta = new ArrayList<FieldMetadata>();
        StatementAnalyzer analyzer = new StatementAnalyzer(ref, q);
        analyzer.setVisitor(new ColumnVisitor() {
            public void visit(SinkHelper h, SqlQuery t, ColumnReference c, FieldMetadata m) {
                if (c instanceof WildcardColumn && "ReplicateDateTimeColumn".equals(m.getColumnName())) {
                    return;
                }
                items.add(c);
                itemTables.add(t);
                itemMeta.add(m);
            }

            public void visit(SinkHelper h, SqlQuery t, ColumnReference c, FormatException e, boolean[] handled) {
                if (c.getInner() != null) {
                    handled[0] = true;
                    visit(h, t, c, new FieldMetadata(null, null, null, c.getAlias(), c.getAlias(), Types.VARCHAR, 0));
                }
            }
        });
        analyzer.setResultSink((h, c) -> { });
        analyzer.analyzeAll();
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i) instanceof Constant && ((Constant) order.get(i)).getValue() instanceof Long) {
                // ORDER BY <position>: that select-list column (of * the column it stands for)
                int n = ((Long) ((Constant) order.get(i)).getValue()).intValue() - 1;
                order.set(i, items.get(n) instanceof WildcardColumn ? new NamedFieldRef(itemTables.get(n), itemMeta.get(n).getColumnName()) : items.get(n));
            }
        }
        if (wholeToSap(q)) {
            SapSqlExecutor read = new SapSqlExecutor(ref);
            read.select((TableSelect) q, sql);
            Frame f = new Frame();
            for (ColumnMeta m : read.columns) {
                f.tables.add(from);
                f.names.add(m.getColumnLabel());
                f.meta.add(m);
            }
            f.rows.addAll(read.rows);
            return f;
        }

        List<Condition> where = conjuncts(q.getCondition(), new ArrayList<Condition>());
        boolean single = q.getRelations().isEmpty();
        Frame rows = source(from, q, where, single, new ArrayList<Condition>());
        for (QueryRelation r : q.getRelations()) {
            List<Condition> on = conjuncts(r.getCondition(), new ArrayList<Condition>());
            Frame right = source(r.getQuery(), q, "INNER".equals(r.getJoinType()) ? where : new ArrayList<Condition>(), false, on);
            rows = join(rows, right, r.getJoinType(), on);
        }
        List<Object[]> kept = new ArrayList<Object[]>();
        for (Object[] row : rows.rows) {
            if (test(and(where), rows, row)) {
                kept.add(row);
            }
        }
        List<Expression> groupBy = q instanceof TableSelect ? ((TableSelect) q).getGroupBy() : new ArrayList<Expression>();
        boolean grouped = !groupBy.isEmpty();
        for (ColumnReference c : items) {
            grouped |= c instanceof Locator && isAggregate(c.getName());
        }
        // the rows of each result row: a GROUP BY group, all rows for aggregates without GROUP BY, else each row alone
        List<List<Object[]>> units = new ArrayList<List<Object[]>>();
        if (grouped && groupBy.isEmpty()) {
            units.add(kept);
        } else if (grouped) {
            Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<List<Object>, List<Object[]>>();
            for (Object[] row : kept) {
                List<Object> key = new ArrayList<Object>();
                for (Expression e : groupBy) {
                    key.add(eval(e, rows, row));
                }
                groups.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(row);
            }
            units.addAll(groups.values());
        } else {
            for (Object[] row : kept) {
                units.add(Collections.singletonList(row));
            }
        }
        if (!order.isEmpty()) {
            List<Object[]> keys = new ArrayList<Object[]>();
            for (List<Object[]> unit : units) {
                Object[] k = new Object[order.size() + 1];
                for (int i = 0; i < order.size(); i++) {
                    k[i] = aggregate(order.get(i), rows, unit);
                }
                k[order.size()] = unit;
                keys.add(k);
            }
            final List<String[]> dirs = q instanceof TableSelect ? ((TableSelect) q).getOrderBy() : new ArrayList<String[]>();
            keys.sort((a, b) -> {
                for (int i = 0; i < a.length - 1; i++) {
                    int c = compare(a[i], b[i]);
                    if (c != 0) {
                        return i < dirs.size() && "DESC".equals(dirs.get(i)[1]) ? -c : c;
                    }
                }
                return 0;
            });
            units.clear();
            for (Object[] k : keys) {
                units.add((List<Object[]>) k[order.size()]);
            }
        }

        Frame out = new Frame();
        List<RowNumberColumn> rowNumbers = new ArrayList<RowNumberColumn>();
        for (int i = 0; i < items.size(); i++) {
            ColumnReference c = items.get(i);
            FieldMetadata m = itemMeta.get(i);
            boolean plain = c instanceof WildcardColumn || (c instanceof NamedFieldRef && c.getInner() == null);
            String name = plain ? m.getColumnName() : c.getName();
            String label = c.getAlias() != null && !(plain && c.getAlias().equalsIgnoreCase(name)) ? c.getAlias() : name;
            out.tables.add(itemTables.get(i));
            out.names.add(label);
            out.meta.add(plain && m instanceof ColumnMeta && label.equals(m.getColumnLabel()) ? (ColumnMeta) m
                    : new ColumnMeta(ref.getCatalog(), m.getTableName(), m.getTableName(), name, label, m.getDataType(), m.getColumnSize()));
            rowNumbers.add(c instanceof Locator && "_ROW_NUMBER_".equals(c.getName()) ? new RowNumberColumn((Locator) c, null) : null);
        }
        if (grouped) {
            for (List<Object[]> group : units) {
                Object[] r = new Object[items.size()];
                for (int i = 0; i < r.length; i++) {
                    r[i] = aggregate(items.get(i), rows, group);
                }
                out.rows.add(r);
            }
            return out;
        }
        for (int n = 0; n < units.size(); n++) {
            Object[] row = units.get(n).get(0);
            Object[] r = new Object[items.size()];
            for (int i = 0; i < r.length; i++) {
                ColumnReference c = items.get(i);
                if (rowNumbers.get(i) != null) {
                    r[i] = ((IntValue) rowNumbers.get(i).getValue(new Row(n + 1, row))).intValue();
                } else if (c instanceof WildcardColumn) {
                    r[i] = row[find(rows, itemTables.get(i), out.meta.get(i).getName())];
                } else {
                    r[i] = eval(c, rows, row);
                }
            }
            out.rows.add(r);
        }
        if (q.isDistinct()) {
            out.rows = distinct(out.rows);
        }
        return out;
    }

    private static boolean isAggregate(String name) {
        return Arrays.asList("COUNT", "SUM", "MIN", "MAX", "AVG").contains(name);
    }

    /** An aggregate function over the rows, or another expression on the first of them. */
    private Object aggregate(Expression e, Frame f, List<Object[]> rows) throws Exception {
        if (e instanceof NamedFieldRef && ((NamedFieldRef) e).getInner() instanceof Locator) {
            e = ((NamedFieldRef) e).getInner(); // ORDER BY the alias of an aggregate
        }
        if (!(e instanceof Locator) || !isAggregate(((Locator) e).getName())) {
            return rows.isEmpty() ? null : eval(e, f, rows.get(0));
        }
        Locator c = (Locator) e;
        List<Expression> args = c.getChildren();
        Object result = null;
        int count = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (Object[] row : rows) {
            Object v = args.isEmpty() || args.get(0) instanceof WildcardColumn ? "*" : eval(args.get(0), f, row);
            if (v == null) {
                continue;
            }
            count++;
            switch (c.getName()) {
                case "MIN": result = result == null || compare(v, result) < 0 ? v : result; break;
                case "MAX": result = result == null || compare(v, result) > 0 ? v : result; break;
                case "SUM": case "AVG": sum = sum.add(new BigDecimal(text(v).trim())); break;
                default: break;
            }
        }
        switch (c.getName()) {
            case "COUNT": return count;
            case "SUM": return count == 0 ? null : sum;
            case "AVG": return count == 0 ? null : sum.divide(BigDecimal.valueOf(count), java.math.MathContext.DECIMAL64);
            default: return result;
        }
    }

    /** The rows of a FROM or JOIN table: a derived table, the dummy table, or an SAP table read with the conditions it accepts. */
    private Frame source(SqlQuery t, QueryNode q, List<Condition> where, boolean single, List<Condition> on) throws Exception {
        Frame f = new Frame();
        if (t.getNode() != null) {
            Frame inner = new ClientSelect(ref, sql).run(t.getNode());
            for (int i = 0; i < inner.names.size(); i++) {
                f.tables.add(t);
            }
            f.names.addAll(inner.names);
            f.meta.addAll(inner.meta);
            f.rows = inner.rows;
            return f;
        }
        if (DummyTableAnalyzer.DUMMY_SCHEMA_NAME.equals(t.getSchema()) && DummyTableAnalyzer.DUMMY_TABLE_NAME.equals(t.getName())) {
            f.rows.add(new Object[0]);
            return f;
        }
        List<Condition> candidates = new ArrayList<Condition>();
        List<List<Condition>> lists = new ArrayList<List<Condition>>();
        lists.add(where);
        lists.add(on);
        for (List<Condition> list : lists) {
            for (Condition c : list) {
                if (only(c, t, single)) {
                    candidates.add(c);
                }
            }
        }
        TableAggregateFilter filter = new TableAggregateFilter();
        filter.setConnection(ref, false);
        NodeResult decided = filter.process(new TableSelect(new SqlQuery(t.getName()), q.getColumns(), and(candidates)));
        ObjectList<ColumnReference> all = new ObjectList<ColumnReference>();
        all.add(new WildcardColumn());
        SapSqlExecutor read = new SapSqlExecutor(ref);
        read.select(new TableSelect(new SqlQuery(t.getName()), all, and(decided.pushedConditions)), sql);
        for (List<Condition> list : lists) {
            list.removeAll(decided.pushedConditions);
        }
        for (ColumnMeta m : read.columns) {
            f.tables.add(t);
            f.names.add(m.getName());
            f.meta.add(m);
        }
        for (String[] r : read.rows) {
            f.rows.add(r);
        }
        return f;
    }

    /** Whether each column a condition reads is of that table. */
    private static boolean only(Condition c, final SqlQuery t, final boolean single) throws Exception {
        final boolean[] ok = {true};
        c.accept(new ExpressionVisitor() {
            public void visit(ColumnReference col) {
                if (col instanceof NamedFieldRef && col.getInner() == null) {
                    ok[0] &= col.getTable() == null ? single : same(col.getTable(), t);
                } else {
                    ok[0] = false;
                }
            }

            public void visit(Expression e) {
                ok[0] &= !(e instanceof SubQuery);
            }
        });
        return ok[0];
    }

    private static boolean same(SqlQuery a, SqlQuery b) {
        return a == b || (a.getAlias() != null && a.getAlias().equalsIgnoreCase(b.getAlias()));
    }

    private Frame join(Frame left, Frame right, String type, List<Condition> on) throws Exception {
        Frame f = new Frame();
        boolean semi = "SEMI".equals(type) || "ANTI".equals(type);
        for (Frame side : semi ? Arrays.asList(left) : Arrays.asList(left, right)) {
            f.tables.addAll(side.tables);
            f.names.addAll(side.names);
            f.meta.addAll(side.meta);
        }
        Frame both = semi ? new Frame() : f;
        if (semi) {
            for (Frame side : Arrays.asList(left, right)) {
                both.tables.addAll(side.tables);
                both.names.addAll(side.names);
            }
        }
        Condition c = and(on);
        for (Object[] l : left.rows) {
            boolean matched = false;
            for (Object[] r : right.rows) {
                Object[] row = Arrays.copyOf(l, l.length + r.length);
                System.arraycopy(r, 0, row, l.length, r.length);
                if (test(c, both, row)) {
                    matched = true;
                    if (semi) {
                        break;
                    }
                    f.rows.add(row);
                }
            }
            if (semi ? matched == "SEMI".equals(type) : !matched && "LEFT".equals(type)) {
                f.rows.add(semi ? l : Arrays.copyOf(l, l.length + right.names.size()));
            }
        }
        return f;
    }

    private static int find(Frame f, SqlQuery table, String name) throws ApiException {
        for (int i = 0; i < f.names.size(); i++) {
            if (f.names.get(i).equalsIgnoreCase(name) && (table == null || same(table, f.tables.get(i)))) {
                return i;
            }
        }
        throw new ApiException("SQL", "Unable to find the column '" + name + "'.");
    }

    Object eval(Expression e, Frame f, Object[] row) throws Exception {
        if (e instanceof Constant) {
            return ((Constant) e).getValue();
        }
        if (e instanceof Condition) {
            return test((Condition) e, f, row);
        }
        if (e instanceof Unary) {
            final Object v = eval(((Unary) e).operand, f, row);
            FormulaExpression operand = new FormulaExpression(FormulaExpression.OPTION_BOOLEANS) {
                protected Object evaluate(String[] values) {
                    return v;
                }

                public int getArity() {
                    return 1;
                }
            };
            return new UnaryExpression(((Unary) e).op, operand, FormulaExpression.OPTION_BOOLEANS).evaluate(new String[0]);
        }
        if (e instanceof SubQuery) {
            Frame r = new ClientSelect(ref, sql).run(((SubQuery) e).getSelect());
            return r.rows.isEmpty() ? null : r.rows.get(0)[0];
        }
        if (e instanceof Locator) {
            Locator call = (Locator) e;
            ScalarFunction fn = TypeResolver.function(call.getName());
            if (fn == null) {
                throw new ApiException("SQL", "The function '" + call.getName() + "' is not supported here.");
            }
            Object[] args = new Object[call.getChildren().size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = eval(call.getChildren().get(i), f, row);
            }
            return fn.evaluate(null, args);
        }
        ColumnReference c = (ColumnReference) e;
        if (c.getInner() != null) {
            return eval(c.getInner(), f, row);
        }
        return row[find(f, c.getTable(), c.getName())];
    }

    boolean test(Condition c, Frame f, Object[] row) throws Exception {
        if (c == null) {
            return true;
        }
        if (c instanceof AndCondition) {
            AndCondition a = (AndCondition) c;
            boolean left = test((Condition) a.getLeft(), f, row);
            return a.getOperator() == LogicalOperator.And ? left && test((Condition) a.getRight(), f, row) : left || test((Condition) a.getRight(), f, row);
        }
        if (c instanceof NegatedCondition) {
            return !test((Condition) ((NegatedCondition) c).getInner(), f, row);
        }
        Comparison cmp = (Comparison) c;
        ComparisonOperator op = cmp.getOperator();
        Expression re = cmp.getRight();
        if (re instanceof Locator && "LAST_QUARTER".equals(((Locator) re).getName())) {
            LastQuarterPeriod p = new LastQuarterPeriod(ref);
            Object v = eval(cmp.getLeft(), f, row);
            boolean in = v != null && compare(v, p.getStart().getValue()) >= 0 && compare(v, p.getEnd().getValue()) < 0;
            return op == ComparisonOperator.NOT_EQUAL ? v != null && !in : in;
        }
        Object l = eval(cmp.getLeft(), f, row);
        if (op == ComparisonOperator.IS || op == ComparisonOperator.IS_NOT) {
            return (l == null) == (op == ComparisonOperator.IS);
        }
        if (op == ComparisonOperator.IN) {
            List<Object> values = new ArrayList<Object>();
            if (re instanceof SubQuery) {
                for (Object[] r : new ClientSelect(ref, sql).run(((SubQuery) re).getSelect()).rows) {
                    values.add(r[0]);
                }
            } else {
                for (Expression v : ((ValueList) re).getValues()) {
                    values.add(eval(v, f, row));
                }
            }
            for (Object v : values) {
                if (l != null && v != null && compare(l, v) == 0) {
                    return true;
                }
            }
            return false;
        }
        Object r = eval(re, f, row);
        if (l == null || r == null) {
            return false;
        }
        if (op == ComparisonOperator.LIKE) {
            String regex = text(r).replace("\\", "\\\\").replaceAll("([.^$*+?()\\[\\]{}|])", "\\\\$1").replace("%", ".*").replace("_", ".");
            return text(l).matches("(?s)" + regex);
        }
        int k = compare(l, r);
        switch (op) {
            case EQUAL: return k == 0;
            case NOT_EQUAL: return k != 0;
            case BIGGER: return k > 0;
            case BIGGER_EQUAL: return k >= 0;
            case SMALLER: return k < 0;
            case SMALLER_EQUAL: return k <= 0;
            default: throw new ApiException("SQL", "The operator " + op + " is not supported here.");
        }
    }

    /** Numbers by value, dates against dates (yyyy-MM-dd), else text; nulls first. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return ((java.util.Date) a).compareTo((java.util.Date) b);
        }
        if (a instanceof java.util.Date || b instanceof java.util.Date) {
            return day(a).compareTo(day(b));
        }
        try {
            return new BigDecimal(text(a).trim()).compareTo(new BigDecimal(text(b).trim()));
        } catch (NumberFormatException ex) {
            return text(a).compareTo(text(b));
        }
    }

    private static String day(Object v) {
        return v instanceof java.util.Date ? new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) v) : text(v);
    }

    /** A value as result text; dates as yyyy-MM-dd when they have no time of day. */
    static String text(Object v) {
        if (v instanceof java.util.Date) {
            java.sql.Timestamp t = new java.sql.Timestamp(((java.util.Date) v).getTime());
            return t.toLocalDateTime().toLocalTime().equals(java.time.LocalTime.MIDNIGHT) ? t.toLocalDateTime().toLocalDate().toString() : t.toString();
        }
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v == null ? null : v.toString();
    }

    private static List<Object[]> distinct(List<Object[]> rows) {
        Set<List<Object>> seen = new LinkedHashSet<List<Object>>();
        List<Object[]> out = new ArrayList<Object[]>();
        for (Object[] r : rows) {
            List<Object> key = new ArrayList<Object>();
            for (Object v : r) {
                key.add(text(v));
            }
            if (seen.add(key)) {
                out.add(r);
            }
        }
        return out;
    }
}
