package DraleNix;

public class NotSupportedException extends Exception {
    public NotSupportedException(String message) {
        super(message);
    }
}
