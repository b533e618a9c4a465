package DraleNix;

public class RfcException extends CodedException {
    public RfcException(int code, String message) {
        super(code, message);
    }

    public RfcException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }

    public int getErrorCode() {
        return getCode();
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
