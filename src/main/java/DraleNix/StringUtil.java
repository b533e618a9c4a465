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

    public static String escapeXml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String[] split(String s, String separator) {
        if (s == null || s.isEmpty()) {
            return new String[0];
        }
        return s.split(java.util.regex.Pattern.quote(separator), -1);
    }

    public static void writeNumber(long value, byte[] bytes, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            bytes[offset + i] = (byte) value;
            value >>= 8;
        }
    }
}
