package DraleNix;

public class FormatException extends ApiException {
    public FormatException(String source, String message) {
        super(source, message);
    }

    public FormatException(String source, String message, Throwable cause) {
        super(source, message, cause);
    }

    /** The error's code (its source, e.g. rsb:parse). */
    public String getCode() {
        return getSource();
    }

    public String getDetail() {
        return getMessage();
    }
}
