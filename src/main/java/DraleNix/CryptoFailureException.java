package DraleNix;

public class CryptoFailureException extends Exception {
    public CryptoFailureException(String message) {
        super(message);
    }
}
