package DraleNix;

public class HashException extends CryptoException {
    public HashException(int code, String message) {
        super(code, message);
    }

    public HashException(Throwable cause) {
        super(cause);
    }
}
