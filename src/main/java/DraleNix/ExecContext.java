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
    List<OutputSink> call(String op, OutputSink item) throws ApiException {
        OutputSink in = item;
        if (item != base.getItem()) {
            in = item.copy();
            StringUtil.loadDefaults(base.getItem(), in, false);
        }
        ApiContext c = base.child(in);
        OpRegistry.run(OpRegistry.find(op), c);
        return c.getRows();
    }
}
