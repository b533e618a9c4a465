package DraleNix;

public final class Messages {
    private Messages() {
    }

    public static String format(String pattern, Object... args) {
        return StringUtil.format(pattern, args);
    }
}
