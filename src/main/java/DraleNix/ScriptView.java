package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** Runs a built-in RSB script (a view .rsd or a procedure .rsb) through ScriptRunner. */
public class ScriptView {
    private final ScriptRunner runner;
    private final ScriptRoot root;

    private ScriptView(String name, String text) throws FormatException {
        runner = new ScriptRunner(null, name);
        runner.parse(name, name, text, null, null);
        root = runner.getScriptRoot();
    }

    /** The built-in script of that name (e.g. SYS_TABLES.RSD), or null. */
    public static ScriptView find(String fileName) throws ApiException {
        String text = RsbScriptCatalog.getDefault().getScript(fileName);
        return text == null ? null : new ScriptView(fileName, text);
    }

    /** Runs the script for method (GET, GETDELETED, ...) with the given input; returns the items it pushed. */
    public List<OutputSink> run(ApiContext base, OutputSink input, String method) throws ApiException {
        ExecContext ctx = new ExecContext(base, input, method);
        runner.run(ctx);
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
