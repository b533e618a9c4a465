package DraleNix;

public class ApiException extends Exception {
    private final String source;

    public ApiException(String source, String message) {
        this(source, message, null);
    }

    public ApiException(String source, String message, Throwable cause) {
        super(message, cause);
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
