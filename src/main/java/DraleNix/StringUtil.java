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

    public static long toLong(String s, long dflt) {
        return org.apache.commons.lang3.math.NumberUtils.toLong(s == null ? null : s.trim(), dflt);
    }

    public static int toInt(String s, int dflt) {
        return org.apache.commons.lang3.math.NumberUtils.toInt(s == null ? null : s.trim(), dflt);
    }

    public static int parseInt(String s, int dflt) {
        return toInt(s, dflt);
    }

    public static double toDouble(String s, double dflt) {
        return org.apache.commons.lang3.math.NumberUtils.toDouble(s == null ? null : s.trim(), dflt);
    }

    public static String formatNumber(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) return String.valueOf(d);
        return java.math.BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    public static String defaultIfEmpty(String s, String dflt) {
        return isEmpty(s) ? dflt : s;
    }

    public static String typeName(Object o) {
        return nameOf(o);
    }

    public static String getMessage(Throwable t) {
        return describe(t);
    }

    public static String jsEscape(String s, boolean quote) {
        String escaped = org.apache.commons.text.StringEscapeUtils.escapeEcmaScript(s == null ? "" : s);
        return quote ? "'" + escaped + "'" : escaped;
    }

    /** "Windows", "Mac" or "Unix", for the platform checks of the property tables. */
    public static String getOsName() {
        String os = System.getProperty("os.name", "").toLowerCase();
        return os.startsWith("windows") ? "Windows" : os.startsWith("mac") ? "Mac" : "Unix";
    }

    public static boolean matches(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    public static boolean osMatches(String a, String b) {
        return matches(a, b);
    }

    public static boolean contains(String needle, String text) {
        return needle != null && text != null && text.toLowerCase().contains(needle.toLowerCase());
    }

    public static DateTimeValue parseDate(String text) throws Exception {
        return DateTimeValue.parse(text, null);
    }

    public static DateTimeValue parseDate(String text, DateTimeValue dflt, String format) throws Exception {
        return isEmpty(text) ? dflt : DateTimeValue.parse(text, format);
    }

    public static String formatDate(DateTimeValue date, String format) {
        return date.format(format);
    }

    public static String decodeDefault(byte[] data) {
        return new String(data, java.nio.charset.Charset.defaultCharset());
    }

    public static String decode(byte[] data, String charset) {
        return new String(data, java.nio.charset.Charset.forName(charset));
    }

    /** Whether two SQL names are the same, ignoring case and the quotes [], "", `` around them. */
    public static boolean equalNames(String a, String b) {
        if (a == null || b == null) return a == b;
        return unquoteName(a).equalsIgnoreCase(unquoteName(b));
    }

    private static String unquoteName(String s) {
        if (s.length() > 1 && (s.charAt(0) == '[' && s.endsWith("]") || s.charAt(0) == '"' && s.endsWith("\"") || s.charAt(0) == '`' && s.endsWith("`"))) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public static boolean equalsCaseSensitive(String a, String b) {
        return equals(a, b);
    }

    public static java.util.Enumeration<?> keys(java.util.Map<?, ?> map) {
        return java.util.Collections.enumeration(map.keySet());
    }

    public static String errorMessage(Exception e) {
        return describe(e);
    }
}
