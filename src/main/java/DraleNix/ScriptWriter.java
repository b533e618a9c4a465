package DraleNix;

import java.text.MessageFormat;

/** Writes a script out as text; subclasses write it as code of another language. */
public class ScriptWriter {
    protected final StringBuilder out = new StringBuilder();
    private int level;
    private boolean lineStart = true;

    public ScriptWriter write(String text) {
        if (lineStart && !text.isEmpty()) {
            for (int i = 0; i < level; i++) {
                out.append("    ");
            }
            lineStart = false;
        }
        out.append(text);
        return this;
    }

    /** A keyword written back in script form. */
    public ScriptWriter writeName(String name) {
        return write(name);
    }

    public ScriptWriter newLine() {
        out.append('\n');
        lineStart = true;
        return this;
    }

    public ScriptWriter endStatement() {
        return write(";").newLine();
    }

    public ScriptWriter indent() {
        level++;
        return this;
    }

    public ScriptWriter outdent() {
        level = Math.max(0, level - 1);
        return this;
    }

    /** The context variable as an inline argument. */
    public ScriptWriter inline() {
        return write(getContextVar());
    }

    public ScriptWriter writeFormat(String pattern, String[] args) {
        return write(MessageFormat.format(pattern.replace("'", "''"), (Object[]) args));
    }

    /** Whether the section (header, info, body, footer) is written. */
    public boolean hasSection(String section, boolean dflt) {
        return dflt;
    }

    public String getContextVar() {
        return "ctx";
    }

    public String getParam(String name, String dflt) {
        return dflt;
    }

    public void unsupported(String keyword) throws FormatException {
        throw new FormatException("rsb:write", "The keyword " + keyword + " cannot be written in this language.");
    }

    /** The package of a script path: its folders as a dotted name (with the file name when withFile). */
    public static String toPackageName(String path, boolean withFile) {
        String p = path.replace('\\', '/');
        int slash = p.lastIndexOf('/');
        String dir = slash < 0 ? "" : p.substring(0, slash);
        String name = p.substring(slash + 1);
        StringBuilder sb = new StringBuilder("rsb");
        for (String part : (withFile ? dir + "/" + toClassName(name) : dir).split("/")) {
            if (!part.isEmpty()) {
                sb.append('.').append(part.replaceAll("[^A-Za-z0-9_]", "_").toLowerCase());
            }
        }
        return sb.toString();
    }

    /** The class name of a script path: its file name without extension, as an identifier. */
    public static String toClassName(String path) {
        String name = path.replace('\\', '/').substring(path.replace('\\', '/').lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return StringUtil.toIdentifier(dot > 0 ? name.substring(0, dot) : name);
    }

    @Override
    public String toString() {
        return out.toString();
    }
}
