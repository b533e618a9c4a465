package DraleNix;

public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static String format(String pattern, Object[] args) {
        return StringUtil.format(pattern, args);
    }

    public static ApiException format(String source, String pattern, Object[] args) {
        return new ApiException(source, StringUtil.format(pattern, args));
    }
}
