package DraleNix;

/** Runs the requests of one script of a scenario. */
public abstract class ScriptExecutor {
    protected final ScriptSession session;
    protected final ExecutionLog logger;
    protected final String scriptId;
    protected final TaskQueue queue;

    protected ScriptExecutor(Scenario scenario, String scriptId, TaskQueue queue) {
        this.session = scenario.getSession();
        this.logger = scenario.getLogger();
        this.scriptId = scriptId;
        this.queue = queue;
    }

    protected abstract ExecutionResult execute(Request request);
}
