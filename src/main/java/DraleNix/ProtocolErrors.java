package DraleNix;

public final class ProtocolErrors {
    private ProtocolErrors() {
    }

    public static String format(String pattern, Object[] args) {
        return StringUtil.format(pattern, args);
    }

    public static FormatException createException(String source, String message, Object[] args) {
        return new FormatException(source, format(message, args));
    }
}
