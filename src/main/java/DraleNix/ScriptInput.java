package DraleNix;

import java.util.Hashtable;

/** The named inputs of a script run, and where its items go. */
public class ScriptInput {
    final String name;
    final Hashtable<String, String> values;
    ScriptOutput output;

    private ScriptInput(String name, Hashtable<String, String> values) {
        this.name = name;
        this.values = values;
    }

    public static ScriptInput create(String name, Hashtable values) {
        return new ScriptInput(name, values);
    }
}
