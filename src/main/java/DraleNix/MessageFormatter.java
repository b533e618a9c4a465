package DraleNix;

import java.util.Locale;

/** Fills {n} placeholders into a message after translating it into the user's language. */
public class MessageFormatter {
    public static final String JAPANESE = "ja";
    public static final String MESSAGE_CATEGORY = JAPANESE;

    public static String format(Translator translator, String pattern, Object... args) {
        return StringUtil.format(translator.translate(Locale.getDefault().getLanguage(), pattern), args);
    }

    public static ApiException formatException(Translator translator, String source, String pattern, Object... args) {
        return new ApiException(source, format(translator, pattern, args));
    }

    public static ApiException createException(Translator translator, String source, String pattern, Object... args) {
        return formatException(translator, source, pattern, args);
    }

    public static String format(String pattern, Object... args) {
        return StringUtil.format(pattern, args);
    }

    public static ApiException format(String source, String pattern, Object[] args) {
        return new ApiException(source, StringUtil.format(pattern, args));
    }
}
