package DraleNix;

public class BitStreamException extends RuntimeException {
    private int code;

    public BitStreamException(int code, String message) {
        super(message);
        this.code = code;
    }

    public BitStreamException(String message) {
        this(0, message);
    }

    public BitStreamException(Throwable cause) {
        super(StringUtil.describe(cause), cause);
    }

    public int getCode() {
        return code;
    }

    public static String describe(Throwable t) {
        return StringUtil.describe(t);
    }
}
