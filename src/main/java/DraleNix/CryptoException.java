package DraleNix;

public class CryptoException extends CodedException {
    public CryptoException(int code, String message) {
        super(code, message);
    }

    public CryptoException(String message) {
        this(0, message);
    }

    public CryptoException(Throwable cause) {
        super(cause, 0, StringUtil.describe(cause));
    }
}
