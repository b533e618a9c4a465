package DraleNix;

/** Writes a script out as text; subclasses write it as code of another language. */
public class ScriptWriter {
    protected final StringBuilder out = new StringBuilder();

    public ScriptWriter write(String text) {
        out.append(text);
        return this;
    }

    /** A keyword written back in script form. */
    public ScriptWriter writeName(String name) {
        return write(name);
    }

    @Override
    public String toString() {
        return out.toString();
    }
}
