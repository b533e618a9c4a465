package DraleNix;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/** What a script runs with: its input item, metadata, variables and output. */
public class ScriptContext {
    public final Output output = new Output();
    private final ScriptNode metadata = new ScriptNode();
    private final ScriptNode input = new ScriptNode();
    private final Map<String, ScriptNode> variables = new HashMap<String, ScriptNode>();
    private final Map<String, ScriptOperation> operations = new HashMap<String, ScriptOperation>();
    private final Deque<Keyword> keywords = new ArrayDeque<Keyword>();
    private int position;
    private ApiException failure;

    public ScriptContext() {
        variables.put("_input", input);
    }

    public ScriptNode getMetadata() {
        return metadata;
    }

    public ScriptNode getInput() {
        return input;
    }

    public ScriptNode getVariable(String name) {
        return variables.computeIfAbsent(name, k -> new ScriptNode());
    }

    public ScriptNode createInput() {
        return new ScriptNode();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void enter(Keyword keyword) {
        keywords.push(keyword);
    }

    public void leave(Keyword keyword) {
        keywords.remove(keyword);
    }

    /** Records the error of a keyword (the first one only). */
    public void fail(Keyword keyword, ApiException e) {
        if (failure == null) {
            failure = e;
        }
    }

    public ApiException getFailure() {
        return failure;
    }

    public void register(String name, ScriptOperation operation) {
        operations.put(name.toLowerCase(), operation);
    }

    /** Runs the named operation with the given input; its items go to the listener. */
    public void invoke(String name, ScriptNode input, OperationListener listener, ScriptNode metadata, ScriptNode output) throws ApiException {
        ScriptOperation op = name == null ? null : operations.get(name.toLowerCase());
        if (op == null) {
            throw new ApiException("rsb:call", "The operation '" + name + "' could not be found.");
        }
        op.run(this, input, listener);
    }

    public static class Output {
        public String result;
    }
}
