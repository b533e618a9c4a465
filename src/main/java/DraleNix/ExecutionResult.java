package DraleNix;

/** The result of a script request. */
public class ExecutionResult {
    protected final ScriptSession session;
    private final Object value;

    public ExecutionResult(ScriptSession session, Object value) {
        this.session = session;
        this.value = value;
    }

    public boolean isSuccess() {
        return true;
    }

    public Object getValue() {
        return value;
    }
}
