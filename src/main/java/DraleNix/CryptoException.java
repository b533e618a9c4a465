package DraleNix;

public class CryptoException extends RuntimeException {
    private int code;

    public CryptoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException(String message) {
        this(0, message);
    }

    public CryptoException(Throwable cause) {
        super(StringUtil.describe(cause), cause);
    }

    public int getCode() {
        return code;
    }

    public static String describe(Throwable t) {
        return StringUtil.describe(t);
    }
}
