package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** Runs a built-in RSB script (a view .rsd or a procedure .rsb) through ScriptRunner. */
public class ScriptView {
    private final ScriptRunner runner;
    private final ScriptRoot root;
    private final String name;
    private final ScriptSession session = new ScriptSession();

    private ScriptView(String name, String text) throws FormatException {
        this.name = name;
        runner = new ScriptRunner(null, name);
        runner.parse(name, name, text, null, null);
        root = runner.getScriptRoot();
    }

    /** The built-in script of that name (e.g. SYS_TABLES.RSD), or null. */
    public static ScriptView find(String fileName) throws ApiException {
        String text = RsbScriptCatalog.getDefault().getScript(fileName);
        return text == null ? null : new ScriptView(fileName, text);
    }

    /** The schema file (.rsb or .rsd) of that name in the connection's Location folder, or null. */
    public static ScriptView inLocation(ConnectionRef conn, String name, String extension) throws ApiException {
        String location = conn.getProperty("Location");
        java.io.File file = StringUtil.isEmpty(location) ? null : new java.io.File(location, name + extension);
        if (file == null || !file.isFile()) {
            return null;
        }
        return new ScriptView(file.getName(), ScriptUtil.resolveName(null, file.getPath(), null));
    }

    /** The columns of a schema file: its attr, input and output elements with their attributes (an input is a pseudo column). */
    public List<ColumnMeta> getSchemaColumns(String table) {
        List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
        XmlElement info = root.findInfo();
        for (XmlElement e : info == null ? new ArrayList<XmlElement>() : info.children) {
            String name = e.getAttribute("name");
            if (name == null || !("attr".equals(e.localName) || "input".equals(e.localName) || "output".equals(e.localName))) {
                continue;
            }
            List<String> props = new ArrayList<String>();
            for (int i = 0; i < e.attributeNames.size(); i++) {
                props.add((String) e.attributeNames.get(i));
                props.add((String) e.attributeValues.get(i));
            }
            props.add("IsPseudoColumn");
            props.add(String.valueOf("input".equals(e.localName)));
            columns.add(new ColumnMeta(columns.size() + 1, null, null, table, name.replace("#", "").toUpperCase(), SapTypeMapper.toSqlType(e.getAttribute("xs:type")),
                    0, StringUtil.parseInt(e.getAttribute("columnsize"), 0), 0, 0, false, false, false, true, false, false, false,
                    e.getAttribute("description"), e.getAttribute("default"), props));
        }
        return columns;
    }

    /**
     * Runs the script for method (GET, GETDELETED, ...) with the given input as a request of a CachingExecutor (a failure
     * is logged in base's messages and thrown); returns the items it pushed.
     */
    public List<OutputSink> run(ApiContext base, OutputSink input, String method) throws ApiException {
        ExecContext ctx = new ExecContext(base, input, method);
        Scenario scenario = new Scenario(session, (level, id, message) -> base.log(level == 0 ? "ERROR" : "INFO", id + ": " + message));
        ExecutionResult result = new CachingExecutor(scenario, name, null, null).execute(new Request() {
            public String getKey() { return name + "/" + ctx.method; }
            public Object execute() throws Exception { runner.run(ctx); return ctx.getOutput(); }
        });
        if (result instanceof FailureResult) {
            Throwable e = ((FailureResult) result).getFailure().getCause();
            e = e instanceof DecodeException && e.getCause() != null ? e.getCause() : e;
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw e instanceof ApiException ? (ApiException) e : new ApiException("rsb:script", StringUtil.describe(e), e);
        }
        return ctx.getOutput();
    }

    public String getTitle() {
        XmlElement info = root.findInfo();
        return info == null ? null : info.getAttribute("title");
    }

    public String getDescription() {
        XmlElement info = root.findInfo();
        return info == null ? null : StringUtil.defaultIfEmpty(info.getAttribute("description"), info.getAttribute("desc"));
    }

    /** The columns the script declares: {name, xs:type} of its info's attr (for a view) or output (for a procedure). */
    public List<String[]> getColumns(String kind) {
        List<String[]> columns = new ArrayList<String[]>();
        XmlElement info = root.findInfo();
        for (XmlElement e : info == null ? new ArrayList<XmlElement>() : info.children) {
            String name = e.getAttribute("name");
            if (kind.equals(e.localName) && name != null && !name.equals("*")) {
                columns.add(new String[] {name.replace("#", ""), e.getAttribute("xs:type")});
            }
        }
        return columns;
    }
}
