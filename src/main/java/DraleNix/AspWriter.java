package DraleNix;

/** Writes a script as an ASP.NET page. */
public class AspWriter extends ScriptWriter {
}
