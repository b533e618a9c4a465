package DraleNix;

/** The unchecked exception with an error code that the coded exception names (BitStream, Crypto, Decode, ...) extend. */
public class CodedException extends RuntimeException {
    private final int code;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodedException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static String describe(Throwable t) {
        return StringUtil.describe(t);
    }
}
