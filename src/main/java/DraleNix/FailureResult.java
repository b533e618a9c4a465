package DraleNix;

public class FailureResult extends ExecutionResult {
    private final Failure failure;

    public FailureResult(ScriptSession session, Failure failure) {
        super(session, null);
        this.failure = failure;
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    public Failure getFailure() {
        return failure;
    }
}
