package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Area C's script-engine pieces: rsb:alias (in a script the driver runs) and the import resolver. */
class ScriptPiecesTest {
    @Test
    void aliasCallsItsTargetWithPresetParameters(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("MARA_COLUMNS.rsd"), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">"
                + "<api:info title=\"MARA_COLUMNS\"><attr name=\"ColumnName\" xs:type=\"string\"/></api:info>"
                + "<api:alias name=\"maraColumns\" op=\"sapadoListColumns\" tablename=\"MARA\"/>"
                + "<api:script method=\"GET\"><api:push op=\"maraColumns\"/></api:script></api:script>");
        try (Connection c = DriverManager.getConnection(SapSqlTest.URL + ";Location=" + dir)) {
            assertEquals(List.of("MANDT", "MATNR", "ERSDA"), SapSqlTest.rows(c, "SELECT * FROM MARA_COLUMNS").subList(0, 3));
        }
        ScriptContext ctx = new ScriptContext();
        AliasKeyword coded = new AliasKeyword("getMara", "nowhere", "table", "MARA");
        assertThrows(ApiException.class, () -> coded.run(ctx));
        assertNotNull(ctx.getFailure());
        CSharpWriter w = new CSharpWriter("context");
        coded.write(w);
        assertEquals("RSBAliasKeyWord.Exec(new RSBAliasKeyWord(\"getMara\", \"nowhere\", \"table\", \"MARA\"), context);\n", w.toString());
        assertThrows(KeywordException.class, () -> new AliasKeyword(new KeywordElement("x", 0) {{ children.add(new ParameterBlock("a", null)); }}));
    }

    @Test
    void importResolver() throws Exception {
        ScriptLibrary sap = new ScriptLibrary() {
            public ScriptLibrary findLibrary(String name) { return null; }
            public ScriptSymbol findSymbol(String name, int flags) { return name.startsWith("sap.ops.") ? new ScriptSymbol(name, null) : null; }
        };
        ScriptLibrary registry = new ScriptLibrary() {
            public ScriptLibrary findLibrary(String name) { return "sapLib".equals(name) ? sap : null; }
            public ScriptSymbol findSymbol(String name, int flags) { return null; }
        };
        SymbolResolver fallback = new SymbolResolver() {
            public void addImport(String l, String p, String a) { }
            public ScriptSymbol resolve(String name, int flags) { return new ScriptSymbol("fallback:" + name, null); }
        };
        ImportResolver r = new ImportResolver(fallback, registry);
        r.addImport("sapLib", "sap.ops", "s");
        assertEquals("sap.ops.read", r.resolve("s.read", 0).getName());
        assertEquals("fallback:t.read", r.resolve("t.read", 0).getName());
        assertEquals("Could not find the library 'x'.", assertThrows(ApiException.class, () -> r.addImport("x", "p", null)).getMessage());
    }

    @Test
    void scriptsImportOpLibrariesAndRunThroughCachingExecutor(@TempDir Path dir) throws Exception {
        String head = "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"T\"><attr name=\"ColumnName\"/></api:info>";
        Files.writeString(dir.resolve("MARA_COLS.rsd"), head + "<api:import lib=\"sap\" prefix=\"sapado\" alias=\"s\"/>"
                + "<api:set attr=\"tablename\" value=\"MARA\"/><api:script method=\"GET\"><api:push op=\"s.ListColumns\"/></api:script></api:script>");
        Files.writeString(dir.resolve("BAD.rsd"), head + "<api:import lib=\"x\" prefix=\"p\"/></api:script>");
        try (Connection c = DriverManager.getConnection(SapSqlTest.URL + ";Location=" + dir)) {
            assertEquals(List.of("MANDT", "MATNR", "ERSDA"), SapSqlTest.rows(c, "SELECT * FROM MARA_COLS").subList(0, 3));
            assertTrue(assertThrows(java.sql.SQLException.class, () -> SapSqlTest.rows(c, "SELECT * FROM BAD")).getMessage()
                    .contains("Could not find the library 'x'."));
        }
        ScriptView bad = ScriptView.inLocation(RealDbConnectionTest.driverSettings("jdbc:saperp:Location=" + dir), "BAD", ".rsd");
        ApiContext ctx = new ApiContext();
        assertThrows(FormatException.class, () -> bad.run(ctx, new OutputSink(), "GET"));
        String[] last = ctx.getMessages().get(ctx.getMessages().size() - 1);
        assertEquals("ERROR", last[0]);
        assertTrue(last[1].startsWith("BAD.rsd: ") && last[1].contains("Could not find the library 'x'."), last[1]);
    }

    @Test
    void scriptWritersKeepTheNestingInAMethodOrPage() throws Exception {
        ScriptRunner script = new ScriptRunner(null, "T");
        script.parse("T", "T", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:script method=\"GET\"><api:call op=\"x\"><api:push/>"
                + "</api:call></api:script></api:script>", null, null);
        ScriptWriter cs = new CSharpWriter("ctx");
        script.writeScript(cs, "My.rsd");
        assertTrue(cs.toString().contains("    public void execBody(RSBIntContext ctx) throws RSBException {\n"
                + "        if (ctx.exec(\"rsb:script\", \"xmlns:api=http://apiscript.com/ns?v1\")) {\n"
                + "            if (ctx.exec(\"rsb:script\", \"method=GET\")) {\n"
                + "                while (ctx.exec(\"rsb:call\", \"op=x\")) {\n"
                + "                    ctx.exec(\"rsb:push\");\n                }\n            }\n        }\n    }\n"), cs.toString());
        ScriptWriter jsp = new JspWriter();
        script.writeScript(jsp, "My.rsd");
        assertTrue(jsp.toString().contains("    try {\n        ctx = new RSBContext(application, request, response, \"\");\n        // My.rsd\n"
                + "        if (ctx.exec(\"rsb:script\", \"xmlns:api=http://apiscript.com/ns?v1\")) {\n            if ("), jsp.toString());
    }

    private static Request request(String key, java.util.concurrent.Callable<Object> work) {
        return new Request() {
            public String getKey() { return key; }
            public Object execute() throws Exception { return work.call(); }
        };
    }

    @Test
    void cachingExecutorTurnsErrorsIntoFailures() {
        java.util.List<String> log = new java.util.ArrayList<String>();
        ScriptSession session = new ScriptSession();
        CachingExecutor x = new CachingExecutor(new Scenario(session, (l, id, m) -> log.add(l + " " + id + " " + m)), "s1", null, null);
        assertEquals("ok", x.execute(request("r1", () -> "ok")).getValue());
        ExecutionResult failed = x.execute(request("r1", () -> { throw new RuntimeException("boom"); }));
        assertFalse(failed.isSuccess());
        assertEquals("boom", ((FailureResult) failed).getFailure().getMessage());
        assertTrue(log.contains("0 s1 java.lang.RuntimeException: boom"), log.toString());
        x.execute(request("r2", () -> { throw new java.io.IOException("disk"); }));
        assertTrue(log.contains("0 s1 disk"), log.toString());
        assertEquals(2, session.getCount("r1"));
    }
}
