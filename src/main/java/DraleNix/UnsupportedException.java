package DraleNix;

public class UnsupportedException extends ApiException {
    public UnsupportedException(String source, String message) {
        super(source, message);
    }

    public static UnsupportedException create(String source, String pattern, Object[] args) {
        return new UnsupportedException(source, StringUtil.format(pattern, args));
    }
}
