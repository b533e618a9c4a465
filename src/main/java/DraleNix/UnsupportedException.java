package DraleNix;

/** The error of an operation the engine does not support or cannot resolve. */
public class UnsupportedException extends FormatException {
    public UnsupportedException(String source, String message) {
        super(source, message);
    }

    public static UnsupportedException create(String source, String pattern, Object[] args) {
        return new UnsupportedException(source, StringUtil.format(pattern, args));
    }

    public static String localize(String message) {
        return message;
    }

    public static UnsupportedException create(String source, String message) {
        return new UnsupportedException(source, message);
    }
}
