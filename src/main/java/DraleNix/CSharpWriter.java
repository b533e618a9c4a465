package DraleNix;

/** Writes a script as C# calls of the RSB runtime. */
public class CSharpWriter extends ScriptWriter {
    private final String contextVar;

    public CSharpWriter(String contextVar) {
        this.contextVar = contextVar;
    }

    @Override
    public CSharpWriter write(String text) {
        super.write(text);
        return this;
    }

    /** new Type("arg", ...): strings quoted as C# literals, null as null. */
    public CSharpWriter writeCall(String type, String name, Object[] args) {
        write("new ").write(type).write("(");
        for (int i = 0; i < args.length; i++) {
            write(i > 0 ? ", " : "");
            write(args[i] == null ? "null" : "\"" + args[i].toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n") + "\"");
        }
        return write(")");
    }

    public CSharpWriter writeContext() {
        return write(contextVar);
    }

    public CSharpWriter endStatement() {
        write(";").newLine();
        return this;
    }
}
