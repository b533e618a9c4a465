package DraleNix;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String nameOf(Object o) {
        return o == null ? "" : o.getClass().getSimpleName();
    }

    public static String describe(Throwable t) {
        if (t == null) return "";
        String m = t.getMessage();
        return m == null ? t.getClass().getName() : m;
    }

    public static String format(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder(pattern);
        for (int i = args == null ? -1 : args.length - 1; i >= 0; i--) {
            String key = "{" + i + "}", value = String.valueOf(args[i]);
            for (int at = sb.indexOf(key); at >= 0; at = sb.indexOf(key, at + value.length())) sb.replace(at, at + key.length(), value);
        }
        return sb.toString();
    }

    public static byte[] getBytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String getString(byte[] b) {
        return new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String decodeString(byte[] b, int off, int len) {
        return new String(b, off, len, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Splits at each occurrence of the literal delimiter. */
    public static String[] split(String s, String delimiter) {
        return s.split(java.util.regex.Pattern.quote(delimiter), -1);
    }
}
