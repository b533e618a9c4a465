package DraleNix;

/** A keyword of a script (rsb:alias, rsb:call, ...): run against a context, or written out as code. */
public interface Keyword {
    void run(ScriptContext context) throws ApiException;

    void write(ScriptWriter writer) throws ApiException;

    String getName();
}
