package DraleNix;

/** What the scripts of a run share: the session and the log. */
public class Scenario {
    private final ScriptSession session;
    private final ExecutionLog logger;

    public Scenario(ScriptSession session, ExecutionLog logger) {
        this.session = session;
        this.logger = logger;
    }

    public ScriptSession getSession() {
        return session;
    }

    public ExecutionLog getLogger() {
        return logger;
    }
}
