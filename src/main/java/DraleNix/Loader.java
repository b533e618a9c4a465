package DraleNix;

import java.util.Map;

/** Loads a built-in script by file name and runs it with a procedure's inputs (ScriptView / ScriptRunner). */
public class Loader {
    private final ConnectionRef connection;

    public Loader(ConnectionRef connection, Object options) {
        this.connection = connection;
    }

    public ScriptResource load(String fileName, int kind) throws ApiException {
        ScriptView view = ScriptView.find(fileName.toUpperCase());
        return view == null ? null : new ScriptResource(view);
    }

    public ScriptInput bind(ScriptInput input, ScriptOutput output) {
        input.output = output;
        return input;
    }

    public void run(ScriptInput input, ScriptResource resource) throws ApiException {
        ApiContext ctx = connection instanceof SapConnectionRef ? ((SapConnectionRef) connection).newContext() : new ApiContext();
        ctx.setObject("connection", connection);
        OutputSink item = new OutputSink();
        for (Map.Entry<String, String> e : input.values.entrySet()) {
            item.set(e.getKey(), e.getValue());
        }
        input.output.items.addAll(resource.view.run(ctx, item, "GET"));
    }
}
