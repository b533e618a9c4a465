package DraleNix;

public class DecodeException extends RuntimeException {
    private int code;

    public DecodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DecodeException(String message) {
        this(0, message);
    }

    public DecodeException(Throwable cause) {
        super(StringUtil.describe(cause), cause);
    }

    public int getCode() {
        return code;
    }

    public static String describe(Throwable t) {
        return StringUtil.describe(t);
    }

    public static String messageOf(Throwable t) {
        return StringUtil.describe(t);
    }

    public static String toMessage(Throwable t) {
        return StringUtil.describe(t);
    }
}
