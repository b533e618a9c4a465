package DraleNix;

public class FormatException extends ApiException {
    public FormatException(String source, String message) {
        super(source, message);
    }

    public FormatException(String source, String message, Throwable cause) {
        super(source, message, cause);
    }
}
