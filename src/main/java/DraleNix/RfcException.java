package DraleNix;

public class RfcException extends RuntimeException {
    private final int code;

    public RfcException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RfcException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public static String getMessageText(RfcException ex) {
        return ex.getMessage();
    }

    public static String messageOf(Exception ex) {
        return ex.getMessage() == null ? ex.toString() : ex.getMessage();
    }

    public static String describe(Throwable ex) {
        return ex.getClass().getSimpleName() + ": " + ex.getMessage();
    }
}
