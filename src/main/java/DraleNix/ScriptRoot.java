package DraleNix;

/** A script (rsb:script): runs its keywords; writes itself as C#, ASP.NET or JSP code. */
public class ScriptRoot extends ScriptStep {
    ScriptRoot(XmlElement element) {
        super(element);
    }

    public void execute(ExecContext context) throws FormatException {
        try {
            run(context);
        } catch (FormatException ex) {
            throw ex;
        } catch (ApiException ex) {
            throw new FormatException(ex.getSource(), ex.getMessage(), ex);
        }
    }

    /** The rsb:info element of the script (or of a script inside it), or null. */
    XmlElement findInfo() {
        return findInfo(element);
    }

    private static XmlElement findInfo(XmlElement e) {
        for (XmlElement child : e.children) {
            if ("info".equals(child.localName)) {
                return child;
            }
            XmlElement found = "script".equals(child.localName) ? findInfo(child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void writeInfo(ScriptWriter writer, String name) throws FormatException {
        XmlElement info = findInfo();
        writer.write("// " + name + (info == null || info.getAttribute("title") == null ? "" : ": " + info.getAttribute("title"))).newLine();
    }

    /** The keywords as statements: in a method of the class for C#, in the page's code block for ASP.NET and JSP. */
    public void writeBody(ScriptWriter writer, boolean inline) throws FormatException {
        boolean method = writer instanceof CSharpWriter;
        if (method) {
            writer.write("public void execBody(RSBIntContext " + writer.getContextVar() + ") throws RSBException {").newLine().indent();
        }
        for (XmlElement child : element.children) {
            if (child.payload instanceof ScriptStep) {
                ((ScriptStep) child.payload).write(writer);
            }
        }
        if (method) {
            writer.outdent().write("}").newLine().newLine();
        }
    }

    public void writeMethods(ScriptWriter writer, boolean inline) throws FormatException {
    }

    public void writeFields(ScriptWriter writer, boolean inline) throws FormatException {
    }
}
