package DraleNix;

/** A loaded script. */
public class ScriptResource {
    final ScriptView view;

    public ScriptResource(ScriptView view) {
        this.view = view;
    }
}
