package DraleNix;

public final class ProtocolErrors {
    private ProtocolErrors() {
    }

    public static String format(String pattern, Object[] args) {
        return StringUtil.format(pattern, args);
    }
}
