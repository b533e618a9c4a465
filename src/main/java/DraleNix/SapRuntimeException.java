package DraleNix;

public class SapRuntimeException extends RuntimeException {
    public SapRuntimeException(String message) {
        super(message);
    }
}
