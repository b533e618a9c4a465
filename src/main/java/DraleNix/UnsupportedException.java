package DraleNix;

/** Builds the FormatException of an operation the engine does not support or cannot resolve. */
public final class UnsupportedException {
    private UnsupportedException() {
    }

    public static FormatException create(String code, String message, Object[] args) {
        return new FormatException(code, StringUtil.format(message, args));
    }

    public static FormatException create(String code, String message) {
        return new FormatException(code, message);
    }
}
