package DraleNix;

/** Why a request failed. */
public class Failure {
    public static final Factory FACTORY = new Factory();
    private final Throwable cause;

    private Failure(Throwable cause) {
        this.cause = cause;
    }

    public String getMessage() {
        return StringUtil.describe(cause);
    }

    public Throwable getCause() {
        return cause;
    }

    public static class Factory {
        public Failure create(Throwable cause) {
            return new Failure(cause);
        }
    }
}
