package DraleNix;

/** Builds the ApiException of an operation from a message pattern ({0}, {1}, ...). */
public class ErrorFactory {
    public static String format(String pattern, Object[] args) {
        return StringUtil.format(pattern, args);
    }

    public static FormatException create(String op, String pattern, Object[] args) {
        return new FormatException(op, format(pattern, args));
    }

    public static FormatException createError(String op, String pattern, Object[] args) {
        return create(op, pattern, args);
    }

    public static FormatException createException(String op, String pattern, Object[] args) {
        return create(op, pattern, args);
    }
}
