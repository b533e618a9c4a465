package DraleNix;

/** Writes a script as a JSP page. */
public class JspWriter extends ScriptWriter {
}
