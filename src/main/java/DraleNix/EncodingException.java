package DraleNix;

public class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
