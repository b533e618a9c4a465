package DraleNix;

public class FormatterErrors {
    public static FormatException create(String source, String pattern, Object[] args) {
        return new FormatException(source, MessageBundle.format(pattern, args));
    }
}
