package DraleNix;

public class DecodeException extends CodedException {
    public DecodeException(int code, String message) {
        super(code, message);
    }

    public DecodeException(String message) {
        this(0, message);
    }

    public DecodeException(Throwable cause) {
        super(cause, 0, StringUtil.describe(cause));
    }

    public static String messageOf(Throwable t) {
        return StringUtil.describe(t);
    }

    public static String toMessage(Throwable t) {
        return messageOf(t);
    }

    public static DecodeException from(Throwable t) {
        return t instanceof DecodeException ? (DecodeException) t : new DecodeException(t);
    }
}
