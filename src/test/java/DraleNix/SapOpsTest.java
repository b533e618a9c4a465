package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The SAP operations, the statement translation, the script engine and the shared helpers. */
class SapOpsTest {
    static SapConnectionRef ref(String extra) throws SQLException {
        SapErpConnection c = DriverManager.getConnection(SapSqlTest.URL + extra).unwrap(SapErpConnection.class);
        c.openSession();
        return c.ref;
    }

    @Test
    void logonIsRefusedWithTheCodesMessages() {
        SQLException host = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:saperp:Client=800;ConnectOnOpen=true"));
        assertEquals("The Host, MessageServer, or RFCURL must be specified.", host.getMessage());
        SQLException type = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:saperp:Host=localhost;ConnectionType=Foo;ConnectOnOpen=true"));
        assertTrue(type.getMessage().startsWith("The connection type Foo is invalid."));
    }

    private static ColumnMeta col(String name, int type, String... props) {
        return new ColumnMeta(1, null, null, "T", name, type, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, Arrays.asList(props));
    }

    @Test
    void selectBecomesColumnListAndAbapWhere() throws Exception {
        List<ColumnMeta> cols = Arrays.asList(col("MANDT", Types.VARCHAR, "other:leng", "3", "other:inputindex", "0"),
                col("ERDAT", Types.DATE, "other:initialvalue", "00000000", "other:inputindex", "1"), col("TEXT", Types.VARCHAR, "other:internalname", "MTEXT"),
                col("ReplicateDateTimeColumn", Types.TIMESTAMP));
        ColumnSet set = new ColumnSet() {
            public int getColumnCount() { return cols.size(); }
            public ColumnMeta getColumn(int i) { return cols.get(i); }
        };
        SapTableQuery q = new SapTableQuery();
        q.setStructure(set);
        q.parseSelection(new SqlStatementParser("SELECT MANDT, TEXT FROM T WHERE MANDT = '800' AND ERDAT >= '2024-01-31'").parseSelect());
        assertEquals("MANDT,MTEXT", q.getColumnList());
        assertEquals("( MANDT = '800' AND ERDAT >= '20240131' ) AND ERDAT < '99999999'", q.getWhereClause());
        q.parseSelection(new SqlStatementParser("SELECT * FROM T WHERE MANDT = '800' AND ERDAT IS NULL").parseSelect());
        assertEquals("MANDT,ERDAT,MTEXT", q.getColumnList());
        assertEquals("( MANDT = '800' AND ( ERDAT = '00000000' OR ERDAT IS NULL ) )", q.getWhereClause());
        q.parseSelection(new SqlStatementParser("SELECT MANDT FROM T WHERE NOT ReplicateDateTimeColumn > '2024-01-01'").parseSelect());
        assertEquals("", q.getWhereClause());
        SapTableQuery options = new SapTableQuery();
        options.setStructure(set);
        options.parseOptions(new SqlStatementParser("SELECT MANDT FROM T WHERE '20240101' > ERDAT AND MANDT LIKE '8%'").parseSelect(), false);
        assertEquals("ERDAT LT 20240101 1", options.getOptions().get(0).field + " " + options.getOptions().get(0).op + " "
                + options.getOptions().get(0).low + " " + options.getOptions().get(0).index);
        assertEquals("CP 8*", options.getOptions().get(1).op + " " + options.getOptions().get(1).low);
    }

    @Test
    void tableReadParsesFieldsAfterTheCallToo() throws Exception {
        SapConnectionRef ref = ref("");
        for (String push : new String[] {"Event", "Parse"}) {
            ApiContext ctx = ref.newContext();
            ctx.set("Table", "T000");
            ctx.set("Cols", "MANDT,MTEXT");
            ctx.set("Query", "MANDT = '000' OR MANDT = '800'");
            ctx.set("PushType", push);
            OpRegistry.run(new SapTableReader(), ctx);
            assertEquals(2, ctx.getRows().size(), push);
            assertEquals("IDES Demo Client", ctx.getRows().get(1).get("MTEXT"), push);
        }
    }

    @Test
    void functionInterfaceAndFieldInfo() throws Exception {
        SapConnectionRef ref = ref("");
        ApiContext ctx = ref.newContext();
        ctx.set("Function", "STFC_CONNECTION");
        OpRegistry.run(new RoutineInfoLoader(), ctx);
        List<String> params = new java.util.ArrayList<String>();
        for (OutputSink r : ctx.getRows()) {
            params.add(r.get("ParamType") + " " + r.get("ParamName"));
        }
        assertEquals(List.of("REQUEST REQUTEXT", "RESPONSE ECHOTEXT", "RESPONSE RESPTEXT"), params);
        ApiContext info = ref.newContext();
        info.set("Tables", "T000");
        OpRegistry.run(new GetFieldInfo(), info);
        OutputSink first = info.getRows().get(0);
        int name = Arrays.asList(first.getFieldNames()).indexOf("Name");
        assertTrue(name >= 0);
        assertEquals("MANDT", first.get("Value", java.util.stream.IntStream.range(0, first.countOf("Name"))
                .filter(i -> "FIELDNAME".equals(first.get("Name", i))).findFirst().getAsInt()));
    }

    @Test
    void schemaFilesForFunctionsAndQueries() throws Exception {
        File dir = new File("target/schemas-ops");
        SapConnectionRef ref = ref(";Location=" + dir.getPath());
        ref.run("sapadoCreateFunctionSchema", "Function", "STFC_CONNECTION", "SchemaType", "StoredProcedure");
        String rsb = new String(Files.readAllBytes(new File(dir, "STFC_CONNECTION.rsb").toPath()));
        assertTrue(rsb.contains("<input name='REQUTEXT'") && rsb.contains("<output name='ECHOTEXT'") && rsb.contains("op='sapadoExecuteFunction'"), rsb);
        assertFalse(rsb.contains("readonly='false columnsize"), rsb);
        List<OutputSink> view = ref.run("sapadoCreateFunctionSchema", "Function", "BAPI_COMPANYCODE_GETLIST", "SchemaType", "View");
        assertEquals(new File(dir, "BAPI_COMPANYCODE_GETLIST.rsd").getPath(), view.get(0).get("schemafile"));
        String rsd = new String(Files.readAllBytes(new File(dir, "BAPI_COMPANYCODE_GETLIST.rsd").toPath()));
        assertTrue(rsd.contains("<attr name='COMPANYCODE_LIST_COMP_NAME#'") && !rsd.contains("xs:type='string columnsize"), rsd);
        List<OutputSink> query = ref.run("sapadoCreateQuerySchema", "Query", "Q1", "UserGroup", "G1");
        assertEquals(new File(dir, "Q1.rsd").getPath(), query.get(0).get("schemafile"));
        String q1 = new String(Files.readAllBytes(new File(dir, "Q1.rsd").toPath()));
        assertTrue(q1.contains("<api:call op='sapadoExecuteQuery'") && q1.contains("<input name='T001_BUTXT'"), q1);
        ApiException variant = assertThrows(ApiException.class, () -> ref.run("sapadoCreateQuerySchema", "Query", "Q1", "UserGroup", "G1", "Variant", "V_D"));
        assertTrue(variant.getMessage().startsWith("The specified variant is not available"));
    }

    @Test
    void scriptRunnerParsesRunsAndWritesScripts() throws Exception {
        FormatException missing = assertThrows(FormatException.class, () -> new ScriptRunner("target/none.rsb").parseScriptFile());
        assertTrue(missing.getMessage().contains("does not exist."));
        ScriptRunner runner = new ScriptRunner(null, "t");
        runner.parse("t", "t", "<rsb:info title='T'><input name='b' default='x'/></rsb:info>"
                + "<rsb:set attr='_input.a' value=\"[_input.b | def('none')]-[_input.c | def('d')]\"/><rsb:push/>", null, null);
        OutputSink in = new OutputSink();
        in.set("m#", "1");
        in.set("m#", "2");
        ExecContext ctx = new ExecContext(new ApiContext(), in, "GET");
        runner.run(ctx);
        assertEquals("x-d", ctx.getOutput().get(0).get("a"));
        assertEquals("1", ctx.getOutput().get(0).get("m"));
        assertEquals(2, ctx.getOutput().get(0).countOf("m"));
        ScriptWriter jsp = new JspWriter();
        runner.writeScript(jsp, "/x/a.rsb");
        assertTrue(jsp.toString().startsWith("<%@ page contentType=\"text/html;charset=UTF-8\" language=\"java\" %>"), jsp.toString());
        assertTrue(jsp.toString().contains("ctx.exec(\"rsb:set\", \"attr=_input.a\""), jsp.toString());
        ScriptWriter cs = new CSharpWriter("ctx");
        runner.writeScript(cs, "/x/a.rsb");
        assertTrue(cs.toString().contains("public class a extends RSBRootKeyWord"), cs.toString());
        assertThrows(FormatException.class, () -> new ScriptRunner(null, "bad").parse("bad", "bad", "<rsb:set></rsb:push>", null, null));
    }

    @Test
    void builtInScriptCatalog() throws Exception {
        RsbScriptCatalog catalog = RsbScriptCatalog.getDefault();
        assertTrue(catalog.getScript("sys_tables.rsd").contains("sapadoListViews"));
        assertEquals(18, catalog.getScriptNames().length);
        assertEquals(0, RsbScriptCatalog.forProduct("X").getScriptNames().length);
        for (String name : catalog.getScriptNames()) {
            assertNotNull(ScriptView.find(name), name);
        }
    }

    @Test
    void dbHelperConversionsAndProcedureColumns() throws Exception {
        assertEquals('D', DbHelper.languageToChar("DE"));
        assertEquals("-12.50", DbHelper.normalizeWildcard("12.50-"));
        assertEquals("", DbHelper.normalizeWildcard("*X"));
        DbHelper h = new DbHelper();
        assertEquals("2024-02-29", h.parseDateString("20240229", 0, 0));
        assertNull(h.parseDateString("00000000", 0, 0));
        assertNull(DbHelper.parseTimeString("235960"));
        assertEquals("BICZA", DbHelper.stripNonWordChars("/BIC/Z-A"));
        assertEquals("Org .", DbHelper.cleanDescription("Org: 1000"));
        DbHelper.ColumnInfo ci = h.new ColumnInfo();
        ci.typeCode = "P";
        ci.size = 7;
        ci.rawSize = "2";
        ci.typeName = "CURR";
        assertEquals("decimal", ci.getJavaType());
        assertEquals(2, ci.getDigits());
        assertEquals(13, ci.size);
        ColumnInfo type = ProcedureColumns.COLUMNS[4];
        assertEquals("COLUMN_TYPE 12 4", type.name + " " + type.size + " " + type.sqlType);
    }
}
