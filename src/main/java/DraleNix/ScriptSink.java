package DraleNix;

/** What a parsed script offers: its root keyword, and running it. */
public interface ScriptSink {
    ScriptRoot getScriptRoot();

    void run(ExecContext context) throws FormatException;
}
