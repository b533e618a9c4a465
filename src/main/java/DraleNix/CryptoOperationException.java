package DraleNix;

public class CryptoOperationException extends HashException {
    public CryptoOperationException(int code, String message) {
        super(code, message);
    }
}
