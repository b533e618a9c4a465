package DraleNix;

/** An operation a script can invoke by name. */
public interface ScriptOperation {
    void run(ScriptContext context, ScriptNode input, OperationListener listener) throws ApiException;
}
