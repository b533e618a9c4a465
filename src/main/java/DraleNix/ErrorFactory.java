package DraleNix;

public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static ApiException create(String source, String pattern, Object[] args) {
        return new ApiException(source, StringUtil.format(pattern, args));
    }
}
