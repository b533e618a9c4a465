package DraleNix;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/** A script run: its input item (_input), the items it pushes, the method it runs for, and the operations' context. */
public class ExecContext {
    public final Stack<String> namespaces = new Stack<String>();
    final ApiContext base;
    final OutputSink input;
    final List<OutputSink> output = new ArrayList<OutputSink>();
    final String method;
    OutputSink current;

    public ExecContext(ApiContext base, OutputSink input, String method) {
        this.base = base;
        this.input = input;
        this.method = method == null ? "GET" : method;
        this.current = input;
    }

    public List<OutputSink> getOutput() {
        return output;
    }

    /** Runs an operation with item (and the connection properties) as input; returns the items it pushed. */
    /** The rsb:alias names the script declared. */
    final java.util.Map<String, AliasKeyword> aliases = new java.util.HashMap<String, AliasKeyword>();

    /** The op names of the script, through the libraries it imported (rsb:import). */
    final SymbolResolver symbols = new ImportResolver(new SymbolResolver() {
        public void addImport(String libraryName, String prefix, String alias) { }
        public ScriptSymbol resolve(String name, int flags) { return null; }
    }, OpRegistry.LIBRARY);

    List<OutputSink> call(String op, OutputSink item) throws ApiException {
        AliasKeyword alias = aliases.get(op.toLowerCase());
        if (alias != null) {
            ScriptContext sc = new ScriptContext();
            for (String n : item.getFieldNames()) {
                sc.getInput().setAttribute(n, item.get(n));
            }
            final List<OutputSink> rows = new ArrayList<OutputSink>();
            sc.register(alias.targetName, (c, in, listener) -> {
                OutputSink o = new OutputSink();
                for (String n : in.getAttributeNames()) {
                    o.set(n, in.getAttribute(n));
                }
                rows.addAll(call(alias.targetName, o));
            });
            alias.run(sc);
            return rows;
        }
        OutputSink in = item;
        if (item != base.getItem()) {
            in = item.copy();
            StringUtil.loadDefaults(base.getItem(), in, false);
        }
        ApiContext c = base.child(in);
        ScriptSymbol symbol = symbols.resolve(op, 0);
        OpRegistry.run(OpRegistry.find(symbol == null ? op : (String) symbol.getTarget()), c);
        return c.getRows();
    }
}
