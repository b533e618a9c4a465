package DraleNix;

import java.util.HashMap;
import java.util.Map;

/** What a script runs with: its input item, metadata, variables and output. */
public class ScriptContext {
    public final Output output = new Output();
    private final ScriptNode metadata = new ScriptNode();
    private final ScriptNode input = new ScriptNode();
    private final Map<String, ScriptNode> variables = new HashMap<String, ScriptNode>();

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

    public static class Output {
        public String result;
    }
}
