package DraleNix;

/** A unit of work run in a session for a user: a pipeline step (context, input) or a statement run on a connection. */
public abstract class BaseTask {
    protected TaskSession session;
    protected UserInfo user;
    protected TaskContext context;
    protected EngineConnection input;
    protected ConnectionRef connection;
    protected ProcedureStatement statement;
    protected ParameterList parameters = new ParameterList();
    protected Context procedureHandle;
    protected ResultCursor procedureResult;
    protected boolean requiresExecute = true;

    public TaskSession getSession() {
        return session;
    }

    protected void prepare() throws Exception {
    }

    protected Chunk process(Chunk chunk) throws Exception {
        return chunk;
    }

    protected Chunk compute() throws Exception {
        return null;
    }

    public void loadSettings() {
    }

    /** Runs the statement: permissions, parameters, then its execution. */
    public ResultCursor run() throws Exception {
        loadSettings();
        checkPermissions();
        bindParameters();
        procedureResult = execute();
        return procedureResult;
    }

    protected ResultCursor execute() throws Exception {
        return null;
    }

    protected void checkPermissions() throws Exception {
    }

    protected void bindParameters() throws Exception {
    }

    public int getResultCount() {
        return procedureResult == null ? 0 : 1;
    }

    protected DataProvider getExecutor() {
        return connection.createCursor();
    }

    /** The query kind of a procedure call. */
    protected int getPrepareOptions() {
        return 4;
    }

    protected int getExecuteOptions() {
        return 0;
    }

    protected void bindValues(ProcedureStatement statement, ParameterList parameters, TypeMapper mapper) {
    }
}
