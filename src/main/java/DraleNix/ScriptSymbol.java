package DraleNix;

/** A named thing a script can call, with what the library holds for it. */
public class ScriptSymbol {
    private final String name;
    private final Object target;

    public ScriptSymbol(String name, Object target) {
        this.name = name;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public Object getTarget() {
        return target;
    }
}
