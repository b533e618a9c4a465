package DraleNix;

import java.util.Hashtable;

/** The named inputs of a script run, and where its items go. */
public class ScriptInput {
    final Hashtable<String, String> values;
    ScriptOutput output;

    private ScriptInput(Hashtable<String, String> values) {
        this.values = values;
    }

    public static ScriptInput create(String name, Hashtable values) {
        return new ScriptInput(values);
    }
}
