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
        if (o instanceof Formatter) {
            for (java.util.Map.Entry<String, Formatter> e : Formatter.BY_NAME.entrySet()) {
                if (e.getValue().getClass() == o.getClass()) return e.getKey();
            }
        }
        return o == null ? "" : o.getClass().getSimpleName();
    }

    public static String describe(Throwable t) {
        if (t == null) return "";
        String m = t.getMessage();
        return m == null ? t.getClass().getName() : m;
    }

    public static String format(String pattern, Object... args) {
        return java.util.regex.Pattern.compile("\\{(0|[1-9]\\d{0,8})}").matcher(pattern).replaceAll(m -> {
            int i = Integer.parseInt(m.group(1));
            return java.util.regex.Matcher.quoteReplacement(args != null && i < args.length ? String.valueOf(args[i]) : m.group());
        });
    }

    public static boolean parseBoolean(String s, boolean def) {
        if (isBlank(s)) return def;
        String v = s.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1")) return true;
        if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off") || v.equals("0")) return false;
        return def;
    }

    public static boolean toBoolean(String s, boolean def) {
        return parseBoolean(s, def);
    }

    public static int toInt(String s) {
        return Integer.parseInt(s.trim());
    }

    public static long parseLong(String s, long def) throws ApiException {
        try {
            return isBlank(s) ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("StringUtil", "Invalid number: " + s, e);
        }
    }

    public static int parseNumber(String s, int def) throws ApiException {
        return (int) parseLong(s, def);
    }

    public static short parseNumber(String s, short def) throws ApiException {
        return (short) parseLong(s, def);
    }

    public static double parseNumber(String s, double def) throws ApiException {
        try {
            return isBlank(s) ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("StringUtil", "Invalid number: " + s, e);
        }
    }

    public static float parseNumber(String s, float def) throws ApiException {
        return (float) parseNumber(s, (double) def);
    }

    public static String[] split(String s, boolean trim, String separator) {
        return s == null ? new String[0] : splitFields(s, trim, separator, trim);
    }

    public static String[] split(String s, boolean trim, char separator) {
        return split(s, trim, String.valueOf(separator));
    }

    public static String normalize(String s) {
        return s == null ? null : s.toLowerCase(java.util.Locale.ROOT);
    }

    public static String foldCase(String s) {
        return normalize(s);
    }

    public static boolean startsWithIgnoreCase(String s, String prefix, boolean trim) {
        if (s == null || prefix == null) return false;
        String v = trim ? s.trim() : s;
        return v.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static String coalesce(String a, String b) {
        return a != null ? a : b;
    }

    public static String orDefault(String s, String def) {
        return isBlank(s) ? def : s;
    }

    public static int indexOf(String[] values, String value) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (equals(values[i], value)) return i;
        }
        return -1;
    }

    public static boolean contains(String[] values, String value) {
        return indexOf(values, value) > -1;
    }

    public static String join(String separator, String[] values) {
        return values == null ? "" : String.join(separator, values);
    }

    public static String toText(Throwable t) {
        return describe(t);
    }

    public static String formatException(Throwable t) {
        return describe(t);
    }

    public static String stackTrace(Throwable t) {
        java.io.StringWriter w = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(w));
        return w.toString();
    }

    public static String formatMessage(String pattern, String[] args) {
        return format(pattern, (Object[]) args);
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

    public static String getExceptionMessage(Throwable t) {
        return describe(t);
    }

    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    public static boolean equalsValue(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static String formatAll(String pattern, String[] args) {
        return format(pattern, (Object[]) args);
    }

    public static String decodeDefault(byte[] data) {
        return new String(data, java.nio.charset.Charset.defaultCharset());
    }

    public static String decode(byte[] data, String charset) {
        return new String(data, java.nio.charset.Charset.forName(charset));
    }

    public static String formatOne(String pattern, String arg) {
        return format(pattern, arg);
    }

    public static String messageOf(Throwable t) {
        return describe(t);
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
        return isEmpty(s) ? new String[0] : splitFields(s, false, separator, false);
    }

    public static void writeNumber(long value, byte[] bytes, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            bytes[offset + i] = (byte) value;
            value >>= 8;
        }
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

    public static int parseInt(String s) {
        return toInt(s);
    }

    public static int parseIntOrDefault(String s, int dflt) {
        return parseInt(s, dflt);
    }

    /** An operation's integer setting: the input value, else the system property section.key. */
    public static int getIntSetting(ApiContext ctx, String key, String section) {
        String v = ctx.get(key);
        if (isBlank(v)) {
            v = System.getProperty(section + "." + key);
        }
        return parseInt(v, 0);
    }

    public static String errorMessage(Exception e) {
        return describe(e);
    }

    public static boolean areEqual(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean sameText(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean nameEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static String replace(String s, String find, String with) {
        return s == null ? null : s.replace(find, with);
    }

    public static String toSummary(Exception e) {
        return e.getClass().getName() + ": " + e.getMessage();
    }

    public static String toTrace(Exception e) {
        return stackTrace(e);
    }

    /** The comma-separated values of s, trimmed when trim is set. */
    public static String[] splitValues(String s, boolean trim) {
        return split(s, trim, ',');
    }

    public static String[] splitChars(String s, char separator) {
        return split(s, true, separator);
    }

    /** Copies the inputs of an operation into its item (without overwriting, unless overwrite). */
    public static void loadDefaults(OutputSink inputs, OutputSink item, boolean overwrite) {
        if (inputs == item) {
            return;
        }
        for (String n : inputs.getFieldNames()) {
            if (overwrite || item.get(n) == null) {
                for (int i = 0; i < inputs.countOf(n); i++) {
                    item.set(i > 0 ? n + "#" : n, inputs.get(n, i));
                }
            }
        }
    }

    /** An operation's timeout setting in seconds. */
    public static int getTimeoutProperty(ApiContext ctx, String key, String section) {
        return getIntSetting(ctx, key, section);
    }

    /** Appends text to a file (the operations' log file). */
    public static void appendToFile(ApiContext ctx, String text, String file, boolean append) {
        try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file, append), java.nio.charset.StandardCharsets.UTF_8)) {
            w.write(text);
        } catch (java.io.IOException ex) {
            // an unwritable log is skipped
        }
    }

    /** The comma-separated values of s (trimmed when trim is set). */
    public static String[] split(String s, boolean trim) {
        return split(s, trim, ',');
    }

    public static String decode(byte[] data) throws ApiException {
        return toText(data);
    }

    public static String decode(byte[] data, int off, int len) {
        return decodeString(data, off, Math.max(0, Math.min(len, data.length - off)));
    }

    public static byte[] encode(String s, String charset) {
        return s.getBytes(java.nio.charset.Charset.forName(charset));
    }

    public static byte[] toBytes(String s) {
        return getBytes(s);
    }

    /** Splits s at each delimiter (text, not a pattern); trims the parts when trim is set. */
    public static String[] splitFields(String s, boolean trim, String delimiter, boolean skipEmpty) {
        java.util.List<String> parts = new java.util.ArrayList<String>();
        for (String p : s.split(java.util.regex.Pattern.quote(delimiter), -1)) {
            if (trim) {
                p = p.trim();
            }
            if (!skipEmpty || !p.isEmpty()) {
                parts.add(p);
            }
        }
        return parts.toArray(new String[0]);
    }

    /** A name made of letters, digits and underscores only. */
    public static String toSimpleName(String s) {
        return s == null ? null : s.replaceAll("[^A-Za-z0-9_]", "");
    }

    /** Text without control characters and surrounding blanks. */
    public static String cleanText(String s) {
        return s == null ? null : s.replaceAll("\\p{Cntrl}", " ").trim();
    }

    public static String withDefault(String s, String dflt) {
        return defaultIfEmpty(s, dflt);
    }

    public static String toText(byte[] data) {
        return data == null ? "" : getString(data);
    }

    public static String toText(byte[] data, String charset) {
        return data == null ? "" : decode(data, charset);
    }

    /** A name usable as an identifier (schema and class names): letters, digits and '_'; '_' first if it starts with a digit. */
    public static String toIdentifier(String s) {
        String id = s == null ? "" : s.replaceAll("[^A-Za-z0-9_]", "_");
        return id.isEmpty() || Character.isDigit(id.charAt(0)) ? "_" + id : id;
    }

    /** A name for an XML attribute value (the flags of the callers: brackets, XML). */
    public static String escapeName(String s, boolean brackets, boolean xml) {
        String v = brackets ? "[" + s + "]" : s;
        return xml ? escapeXml(v) : v;
    }

    public static String escape(String s, boolean brackets, boolean xml) {
        return escapeName(s, brackets, xml);
    }

    public static String escapeValue(String s) {
        return escapeXml(s);
    }

    /** A comma list for a message: "a, b, c". */
    public static String formatList(String s) {
        return s == null ? "" : String.join(", ", split(s, true, ','));
    }

    /** Writes a schema file into the connection's Location folder. */
    public static void writeFile(ApiContext ctx, String text, String fileName, boolean append) throws ApiException {
        ConnectionRef conn = (ConnectionRef) ctx.getObject("connection");
        java.io.File file = new java.io.File(conn.getProperty("Location"), fileName);
        try {
            java.nio.file.Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file, append), java.nio.charset.StandardCharsets.UTF_8)) {
                w.write(text);
            }
        } catch (java.io.IOException ex) {
            throw new ApiException("WriteFile", "The file " + file + " could not be written: " + ex.getMessage(), ex);
        }
    }

    public static void writeSchemaFile(ApiContext ctx, String text, String fileName, boolean append) throws ApiException {
        writeFile(ctx, text, fileName, append);
    }

    /** Whether two texts are equal ignoring case. */
    public static boolean textEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /** SQL LIKE: % any text, _ one character, any case. */
    public static boolean likeMatch(String pattern, String value) {
        if (pattern == null || value == null) {
            return pattern == value;
        }
        StringBuilder re = new StringBuilder("(?is)");
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return value.matches(re.toString());
    }
}
