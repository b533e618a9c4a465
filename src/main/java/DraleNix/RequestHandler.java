package DraleNix;

/** Runs a request and wraps what it returns. */
public class RequestHandler {
    private final ScriptSession session;
    private final ExecutionLog logger;

    public RequestHandler(ScriptSession session, ExecutionLog logger) {
        this.session = session;
        this.logger = logger;
    }

    public ExecutionResult handle(Request request) throws Exception {
        logger.log(2, request.getKey(), "Running the request.");
        return new ExecutionResult(session, request.execute());
    }
}
