package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Rules of SQL engine pieces the driver-level tests (EnhancedSqlTest) do not reach. */
class SqlEngineTest {
    private static QueryNode select(SqlQuery from, boolean distinct, ColumnReference... cols) {
        return new QueryNode(new ObjectList<ColumnReference>(), null, null, new ObjectList<RfcTableParam>(), new ObjectList<Expression>(),
                distinct, from, new ObjectList<Constant>(), false, null, null, false, null) {
            { getColumns().addAll(Arrays.asList(cols)); }
        };
    }

    @Test
    void routineStatement() throws Exception {
        NamedFunction exec = new NamedFunction(new ExpressionParser("EXEC MyProc NAME='O''B', ROWS=10, @p=@p1"), null);
        assertEquals("MyProc", exec.getName());
        NamedFieldRef a = (NamedFieldRef) exec.getColumns().get(0);
        assertEquals("NAME", a.getName());
        assertEquals("O'B", ((Constant) a.getInner()).getValue());
        assertEquals("p1", ((Constant) exec.getColumns().get(2).getInner()).getColumnName());
        NamedFunction call = new NamedFunction(new ExpressionParser("CALL P(5, -1.5, NULL, @1 = 'x')"), null);
        assertEquals(Arrays.asList(null, null, null, "1"), call.getColumns().stream().map(ColumnReference::getName).toList());
        assertEquals(new java.math.BigDecimal("-1.5"), ((Constant) call.getColumns().get(1).getInner()).getValue());
        assertThrows(FormatException.class, () -> new NamedFunction(new ExpressionParser("EXEC P abc"), null));
    }

    private static FormulaExpression leaf(int options) {
        return new FormulaExpression(options) {
            protected Object evaluate(String[] values) { return values[0]; }
            public int getArity() { return 1; }
        };
    }

    @Test
    void unaryOperators() throws Exception {
        assertEquals(0, new UnaryExpression(12, leaf(0), 0).evaluate(new String[] {"-1"}));
        assertEquals(1, new UnaryExpression(12, leaf(0), 0).evaluate(new String[] {"0"}));
        assertEquals(-6, new UnaryExpression(13, leaf(0), 0).evaluate(new String[] {"5"}));
        int b = FormulaExpression.OPTION_BOOLEANS;
        assertEquals(Boolean.TRUE, new UnaryExpression(12, new UnaryExpression(12, leaf(b), b), b).evaluate(new String[] {"true"}));
        assertEquals("#Error!", new UnaryExpression(12, leaf(0), 0).evaluate(new String[] {"true"}));
        assertEquals("#Error!", new UnaryExpression(11, leaf(0), 0).evaluate(new String[] {"abc"}));
    }

    @Test
    void listRecordSetAndSelector() throws Exception {
        List<OutputSink> rows = new ArrayList<OutputSink>();
        String[] names = {"ZETA", "ALPHA", "MATNR", "B", "QQ", "C1", "ERDAT", "MANDT"};
        OutputSink r = new OutputSink();
        for (int i = 0; i < names.length; i++) r.set(names[i], i == 1 ? NullMarker.NULL_VALUE : "v" + i);
        rows.add(r);
        ListRecordSet<List<OutputSink>> rs = new ListRecordSet<List<OutputSink>>(rows);
        assertArrayEquals(names, rs.getColumnNames());
        assertEquals(2, rs.findColumn("MATNR"));
        assertTrue(rs.next());
        assertEquals("v2", rs.getString(2));
        assertNull(rs.getString(1));
        assertFalse(rs.next());
        assertEquals("Not Implemented.", assertThrows(ApiException.class, () -> rs.readBytes(0, new byte[1], 0, 1)).getMessage());

        Candidate a = cand(true), down = cand(false), c = cand(true);
        RotatingSelector s = new RotatingSelector();
        assertSame(c, s.pickNext(new Candidate[] {a, down, c}, a));
        assertSame(a, s.pickNext(new Candidate[] {a, down, c}, c));
        assertNull(s.pickNext(new Candidate[] {down}, null));
    }

    private static Candidate cand(boolean ok) {
        return new Candidate() {
            public boolean isUsable() { return ok; }
            public boolean isReady() { return false; }
        };
    }

    @Test
    void rowNumberColumn() throws Exception {
        RowNumberColumn rn = new RowNumberColumn(new Locator("_ROW_NUMBER_", "RN", null), null);
        rn.getValue(new Row(2, new Object[0]));
        rn.aggregate(Arrays.asList(new Value(5, 4)), null);
        rn.setRowNumber(9);
        assertEquals(2, rn.getRowNumber(), "fixed once a value is combined");
        assertEquals(-1, new RowNumberFunction().evaluate(null, new Object[0]));
    }

    @Test
    void inSubqueryBecomesSemiOrAntiJoin() {
        SqlQuery mara = new SqlQuery("MARA"), makt = new SqlQuery("MAKT"), marc = new SqlQuery("MARC");
        QueryNode inner = select(makt, false, new NamedFieldRef(makt, "MATNR"));
        Comparison spras = new Comparison(new NamedFieldRef(makt, "SPRAS"), ComparisonOperator.EQUAL, new Constant("E"));
        inner.addCondition(spras);
        QueryNode distinct = select(marc, true, new NamedFieldRef(marc, "MATNR"));
        QueryNode q = select(mara, false, new NamedFieldRef(mara, "MATNR"));
        Comparison mtart = new Comparison(new NamedFieldRef(mara, "MTART"), ComparisonOperator.EQUAL, new Constant("FERT"));
        q.addCondition(mtart);
        q.addCondition(new Comparison(new NamedFieldRef(mara, "MATNR"), ComparisonOperator.IN, new SubQuery(inner)));
        q.addCondition(new NegatedCondition(new Comparison(new NamedFieldRef(mara, "MATNR"), ComparisonOperator.IN, new SubQuery(distinct))));
        List<Exception> errors = new ArrayList<Exception>();

        assertFalse(new ProcedureRunner(new RewriteContext(RewriteRule.Distinct), errors).run(q));
        assertTrue(new ProcedureRunner(new RewriteContext(RewriteRule.SemiAntiJoinIN), errors).run(q));
        assertTrue(errors.isEmpty(), errors.toString());
        assertSame(mtart, q.getCondition());
        assertEquals(2, q.getRelations().size());
        QueryRelation semi = q.getRelations().get(0), anti = q.getRelations().get(1);
        assertEquals("SEMI", semi.getJoinType());
        assertSame(makt, semi.getQuery());
        assertSame(spras, ((AndCondition) semi.getCondition()).getRight());
        assertEquals("ANTI", anti.getJoinType());
        assertSame(distinct, anti.getQuery().getNode(), "a DISTINCT subquery is joined as a derived table");
        assertFalse(new ProcedureRunner(new RewriteContext(RewriteRule.SemiAntiJoinIN), errors).run(q));
    }

    static EngineConnection session(java.util.function.BiFunction<String, Object[], Object> answer) {
        return (EngineConnection) java.lang.reflect.Proxy.newProxyInstance(EngineConnection.class.getClassLoader(), new Class<?>[] {EngineConnection.class},
                (p, m, a) -> answer.apply(m.getName(), a));
    }

    @Test
    void lastQuarter() {
        EngineConnection s = session((m, a) -> "getServerSettings".equals(m) ? FormatSettings.DEFAULTS : null);
        LastQuarterPeriod p = new LastQuarterPeriod(s);
        java.time.LocalDate now = java.time.LocalDate.now();
        java.time.LocalDate quarter = now.withDayOfMonth(1).withMonth((now.getMonthValue() - 1) / 3 * 3 + 1);
        assertEquals("LAST_QUARTER", p.name());
        assertEquals(java.sql.Timestamp.valueOf(quarter.minusMonths(3).atStartOfDay()), p.getStart().getValue());
        assertEquals(java.sql.Timestamp.valueOf(quarter.atStartOfDay()), p.getEnd().getValue());
        assertEquals(java.sql.Types.TIMESTAMP, p.getEnd().getDataType());
    }

    @Test
    void unionPlan() throws Exception {
        SqlQuery mara = new SqlQuery("MARA"), makt = new SqlQuery("MAKT");
        EngineConnection s = session((m, a) -> "getFieldMetadata".equals(m) && "MAKT".equals(a[2])
                ? new ColumnMeta[] {new ColumnMeta("", "MAKT", "MAKT", "MATNR", "MATNR", 12, 18), new ColumnMeta("", "MAKT", "MAKT", "MAKTX", "MAKTX", 12, 40)} : null);
        Node left = select(mara, false, new NamedFieldRef(mara, "MATNR"), new NamedFieldRef(mara, "MTART"));
        UnionStatement ok = new UnionStatement(left, true, select(makt, false, new NamedFieldRef(makt, "MATNR"), new NamedFieldRef(makt, "MAKTX")),
                null, new Constant(5), new Constant(10));
        UnionQueryPlanner p = new UnionQueryPlanner(s, null, ok, null, null);
        p.plan();
        assertEquals(Arrays.asList("MATNR", "MAKTX"), Arrays.asList(p.getPlannedColumns().get(0).getName(), p.getPlannedColumns().get(1).getName()));
        assertEquals(5, p.getSettings().getLimit());
        assertEquals(10, p.getSettings().getOffset());
    }

    @Test
    void columnNamesShortenedForIdentifierLimits() throws Exception {
        SqlQuery mara = new SqlQuery("MARA");
        java.util.Hashtable<String, String> used = new java.util.Hashtable<String, String>();
        assertEquals("DSCRP", ColumnNameNormalizer.normalizeName(used, mara, "DESCRIPTION", 6, true));
        used.put("mara[x]", "DSCRP");
        assertEquals("DSCR0", ColumnNameNormalizer.normalizeName(used, mara, "DESCRIPTION", 6, true));

        QueryNode q = select(mara, false, new NamedFieldRef(mara, "DESCRIPTION", "D1"), new NamedFieldRef(mara, "DESCRIPTOR"));
        ColumnNameNormalizer n = new ColumnNameNormalizer();
        n.setMaxLength(6);
        n.setStripVowels(true);
        assertTrue(n.rewrite(new QueryInfo(q)));
        assertEquals("DSCRP", q.getColumns().get(0).getName());
        assertEquals("D1", q.getColumns().get(0).getAlias());
        assertEquals("DSCR0", q.getColumns().get(1).getName());
    }

    private static String pushdown(QueryNode q) {
        PushdownAnalyzer p = new PushdownAnalyzer(new ParsedQuery(new QueryInfo(q)));
        return p.getState() + " " + new java.util.TreeMap<ConditionKind, List<Object>>(p.getConditions()).keySet();
    }

    @Test
    void pushdownDecisions() {
        SqlQuery t = new SqlQuery("MARA");
        Comparison eq = new Comparison(new NamedFieldRef(t, "MATNR"), ComparisonOperator.EQUAL, new Constant("1"));
        QueryNode q = select(t, false, new NamedFieldRef(t, "MATNR"));
        q.addCondition(eq);
        assertEquals("Complete []", pushdown(q));
        q.setExpressions(new ObjectList<Expression>() {{ add(new NamedFieldRef(t, "MATNR")); }}, false);
        assertEquals("Partial [OrderBy]", pushdown(q));

        QueryNode in = select(t, false, new NamedFieldRef(t, "MATNR"));
        in.addCondition(new NegatedCondition(eq));
        assertEquals("Partial [Where]", pushdown(in));
        QueryNode or = select(t, false, new NamedFieldRef(t, "MATNR"));
        or.addCondition(new CompositeCondition(eq, LogicalOperator.Or, eq));
        assertEquals("Partial [Where]", pushdown(or));

        SqlQuery joined = new SqlQuery("MAKT");
        t.addRelation(new QueryRelation(joined, "INNER", eq));
        QueryNode join = select(t, false, new NamedFieldRef(t, "MATNR"));
        assertEquals("None [Join]", pushdown(join));
        QueryNode count = select(new SqlQuery(null, null, "d", "d", q, 0, null, null, 0), false, new Locator("COUNT", null, null));
        assertEquals("None [SubSelect]", pushdown(count));
    }

    private static InClauseFilter inFilter(int columns, String... values) {
        FieldDef[] defs = new FieldDef[columns];
        for (int i = 0; i < columns; i++) defs[i] = new FieldDef("C" + i, "", 10, 0, "C", "");
        List<OutputSink> rows = new ArrayList<OutputSink>();
        for (String v : values) {
            OutputSink r = new OutputSink();
            r.set("C0", v);
            rows.add(r);
        }
        return new InClauseFilter((sql, p, r) -> new ListResultCursor(defs, rows, null), "SELECT MATNR FROM MAKT", null, false, null, null);
    }

    @Test
    void inClauseFromSubqueryResult() throws Exception {
        assertEquals("IN ('A', 'O''B')", inFilter(1, "A", null, "O'B", "A").getInClause());
        List<List<Expression>> lists = inFilter(1, "A", null, "O'B").getValueLists();
        assertEquals(2, lists.size());
        assertEquals("O'B", ((Constant) lists.get(1).get(0)).getValue());
        assertNull(inFilter(1).getInClause());
        assertNull(inFilter(1, (String) null).getInClause());
        assertEquals("9007199254740993", SqlValueFormatter.getInstance(false).format(9007199254740993L));
    }

    @Test
    void distinctReadsTheRowsFirst() {
        SqlQuery mara = new SqlQuery("MARA");
        QueryNode q = new QueryNode(new ObjectList<ColumnReference>(), null, null, new ObjectList<RfcTableParam>(), new ObjectList<Expression>(),
                true, mara, new ObjectList<Constant>(), false, new Constant(5), null, false, null);
        q.getColumns().add(new NamedFieldRef(mara, "MTART"));
        Comparison mandt = new Comparison(new NamedFieldRef(mara, "MANDT"), ComparisonOperator.EQUAL, new Constant("100"));
        q.addCondition(mandt);
        q.setExpressions(new ObjectList<Expression>() {{ add(new NamedFieldRef(mara, "MTART")); }}, false);
        List<Exception> errors = new ArrayList<Exception>();
        assertFalse(new DistinctRewriter(new RewriteContext(), errors).run(q));
        assertTrue(new DistinctRewriter(new RewriteContext(RewriteRule.Distinct), errors).run(q));
        assertTrue(errors.isEmpty(), errors.toString());
        QueryNode inner = (QueryNode) q.getPrimaryQuery().getNode();
        assertSame(mandt, inner.getCondition());
        assertFalse(inner.isDistinct());
        assertNull(inner.getLimit());
        assertTrue(q.isDistinct());
        assertNull(q.getCondition());
        assertEquals(5, ((Constant) q.getLimit()).getValue());
        assertSame(q.getPrimaryQuery(), ((NamedFieldRef) q.getExpressions().get(0)).getTable());
        assertFalse(new DistinctRewriter(new RewriteContext(RewriteRule.Distinct), errors).run(q));
    }

    private static TableAggregateFilter sapFilter(String readTableFunction, String tableType) {
        TableAggregateFilter f = new TableAggregateFilter();
        f.setConnection(session((m, a) -> m.startsWith("getProperty") ? readTableFunction
                : "getColumns".equals(m) ? new TableDescriptor[] {new TableDescriptor(null, null, "MARA", tableType, null, null, false, null)} : null), false);
        return f;
    }

    @Test
    void whatGoesIntoTheSapTableRead() {
        SqlQuery mara = new SqlQuery("MARA");
        Locator count = new Locator("COUNT", null, null);
        Comparison field = new Comparison(new NamedFieldRef(mara, "MATNR"), ComparisonOperator.EQUAL, new Constant("X"));
        Comparison fields = new Comparison(new NamedFieldRef(mara, "MATNR"), ComparisonOperator.EQUAL, new NamedFieldRef(mara, "MTART"));
        QueryNode q = select(mara, false, count, new NamedFieldRef(mara, "MATNR"), new WildcardColumn(), new FunctionColumn("LOWER", "L"));
        q.addCondition(field);
        q.addCondition(fields);

        NodeResult rfc = sapFilter("RFC_READ_TABLE", "SAPTable").process(q);
        assertEquals(1, rfc.pushedColumns.size());
        assertEquals(Arrays.asList(field), rfc.pushedConditions);
        assertEquals(Arrays.asList(fields), rfc.clientConditions);
        assertEquals(Arrays.asList(count, q.getColumns().get(1)), sapFilter("Z_READ_TABLE", "SAPTable").process(q).pushedColumns);
        NodeResult view = sapFilter("Z_READ_TABLE", "SAPView").process(q);
        assertFalse(view.pushedColumns.contains(count));
        assertTrue(view.pushedConditions.isEmpty());
        assertTrue(sapFilter("Z_READ_TABLE", null).process(q).pushedColumns.contains(count), "unknown type counts as a SAP table");
    }
}
