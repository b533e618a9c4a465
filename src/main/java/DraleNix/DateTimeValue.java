package DraleNix;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Locale;

/** A local date and time, added to in place and written with .NET-style format strings. */
public class DateTimeValue {
    private static final String[] AUTO_FORMATS = {"yyyy-MM-ddTHH:mm:ss.FFFFFFFK", "yyyy-MM-dd HH:mm:ss.FFFFFFF", "yyyy-MM-ddTHH:mm", "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd", "M/d/yyyy h:mm:ss tt", "M/d/yyyy h:mm tt", "M/d/yyyy H:mm:ss", "M/d/yyyy H:mm", "M/d/yyyy",
        "ddd, dd MMM yyyy HH:mm:ss 'GMT'", "yyyyMMdd", "HH:mm:ss.FFFFFFF"};

    private LocalDateTime value;

    public DateTimeValue(LocalDateTime value) {
        this.value = value;
    }

    /** Parses a date and time in one of the usual forms. */
    public static DateTimeValue of(String text) throws FormatException {
        return parse(text, "");
    }

    /** Now. */
    public DateTimeValue() {
        this(LocalDateTime.now());
    }

    /** Parses text in one of the usual forms (the flags of the SAP callers are not used). */
    public DateTimeValue parse(String text, boolean utc, boolean strict) throws FormatException {
        return parse(text, "");
    }

    /** month is 1-based. */
    public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
        this(LocalDateTime.of(year, month, day, hour, minute, second));
    }

    public int getYear() { return value.getYear(); }
    public int getMonth() { return value.getMonthValue(); }
    public LocalDateTime toLocalDateTime() { return value; }

    public DateTimeValue(long millis) {
        this(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    public static DateTimeValue now() {
        return new DateTimeValue(LocalDateTime.now());
    }

    public void addYears(int n) { value = value.plusYears(n); }
    public void addMonths(int n) { value = value.plusMonths(n); }
    public void addDays(int n) { value = value.plusDays(n); }
    public void addHours(int n) { value = value.plusHours(n); }
    public void addMinutes(int n) { value = value.plusMinutes(n); }
    public void addSeconds(int n) { value = value.plusSeconds(n); }
    public void addMilliseconds(int n) { value = value.plus(n, ChronoUnit.MILLIS); }

    /** Formats the value in the given time zone (empty: the local one); the flags of the SAP callers are not used. */
    public String format(String format, boolean utc, boolean convert, Locale locale, String timeZone) {
        LocalDateTime local = value;
        if (!StringUtil.isEmpty(timeZone)) {
            local = value.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneId.of(timeZone)).toLocalDateTime();
        }
        return new DateTimeValue(local).format(format, locale == null ? Locale.US : locale);
    }

    public String format(String format) {
        return format(format, Locale.US);
    }

    /** Standard (d, D, f, F, g, G, r, s, t, T, u, o, file) or custom (yyyy-MM-dd HH:mm:ss.fff tt ...) .NET format. */
    public String format(String format, Locale locale) {
        if (format == null || format.isEmpty()) format = "G";
        if (format.equalsIgnoreCase("file")) {
            Instant at = value.atZone(ZoneId.systemDefault()).toInstant();
            return String.valueOf(ChronoUnit.MICROS.between(Instant.parse("1601-01-01T00:00:00Z"), at) * 10);
        }
        return formatter(standard(format), locale).format(value.atZone(ZoneId.systemDefault()));
    }

    /** Parses with a .NET custom format, or when format is empty with the usual ISO, US and RFC 1123 forms. */
    public static DateTimeValue parse(String text, String format) throws FormatException {
        String[] formats = StringUtil.isEmpty(format) ? AUTO_FORMATS : new String[] {standard(format)};
        for (String f : formats) {
            try {
                TemporalAccessor t = formatter(f, Locale.US).parse(text.trim());
                LocalDate date = t.query(TemporalQueries.localDate());
                LocalTime time = t.query(TemporalQueries.localTime());
                LocalDateTime local = LocalDateTime.of(date == null ? LocalDate.now() : date, time == null ? LocalTime.MIDNIGHT : time);
                ZoneOffset offset = t.query(TemporalQueries.offset());
                if (offset != null) {
                    local = LocalDateTime.ofInstant(local.toInstant(offset), ZoneId.systemDefault());
                }
                return new DateTimeValue(local);
            } catch (RuntimeException ex) {
            }
        }
        throw new FormatException("DateTimeValue", "The date [" + text + "] is not in a recognized format.");
    }

    private static String standard(String format) {
        if (format.length() != 1) return format;
        switch (format.charAt(0)) {
            case 'd': return "M/d/yyyy";
            case 'D': return "dddd, MMMM d, yyyy";
            case 'f': return "dddd, MMMM d, yyyy h:mm tt";
            case 'F': return "dddd, MMMM d, yyyy h:mm:ss tt";
            case 'g': return "M/d/yyyy h:mm tt";
            case 'G': return "M/d/yyyy h:mm:ss tt";
            case 'r': case 'R': return "ddd, dd MMM yyyy HH':'mm':'ss 'GMT'";
            case 's': return "yyyy'-'MM'-'dd'T'HH':'mm':'ss";
            case 't': return "h:mm tt";
            case 'T': return "h:mm:ss tt";
            case 'u': return "yyyy'-'MM'-'dd HH':'mm':'ss'Z'";
            case 'o': case 'O': return "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'fffffffK";
            case 'm': case 'M': return "MMMM d";
            case 'y': case 'Y': return "MMMM yyyy";
            default: return format;
        }
    }

    /** Translates a .NET custom format into a java.time formatter. */
    private static DateTimeFormatter formatter(String format, Locale locale) {
        DateTimeFormatterBuilder b = new DateTimeFormatterBuilder().parseCaseInsensitive();
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            int n = 1;
            while (i + n < format.length() && format.charAt(i + n) == c) n++;
            if (c == '\'' || c == '"') {
                int end = format.indexOf(c, i + 1);
                if (end < 0) end = format.length();
                b.appendLiteral(format.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            if (c == '.' && n == 1 && i + 1 < format.length() && format.charAt(i + 1) == 'F') {
                i++;
                continue;
            }
            if (c == '\\' || c == '%') {
                if (c == '\\' && i + 1 < format.length()) b.appendLiteral(format.charAt(i + 1));
                i += c == '\\' ? 2 : 1;
                continue;
            }
            switch (c) {
                case 'd': b.appendPattern(n == 1 ? "d" : n == 2 ? "dd" : n == 3 ? "EEE" : "EEEE"); break;
                case 'M': b.appendPattern(n == 1 ? "M" : n == 2 ? "MM" : n == 3 ? "MMM" : "MMMM"); break;
                case 'y': b.appendPattern(n <= 2 ? "yy" : "yyyy"); break;
                case 'h': b.appendPattern(n == 1 ? "h" : "hh"); break;
                case 'H': b.appendPattern(n == 1 ? "H" : "HH"); break;
                case 'm': b.appendPattern(n == 1 ? "m" : "mm"); break;
                case 's': b.appendPattern(n == 1 ? "s" : "ss"); break;
                case 'f': b.appendFraction(java.time.temporal.ChronoField.NANO_OF_SECOND, n, n, false); break;
                case 'F': b.optionalStart().appendFraction(java.time.temporal.ChronoField.NANO_OF_SECOND, 0, n, true).optionalEnd(); break;
                case 't': b.appendPattern("a"); break;
                case 'z': b.appendPattern(n < 3 ? "x" : "xxx"); break;
                case 'K': b.optionalStart().appendPattern("XXX").optionalEnd(); break;
                default: b.appendLiteral(format.substring(i, i + n));
            }
            i += n;
        }
        return b.toFormatter(locale);
    }

    public DateTimeValue toLocal() {
        return this;
    }

    public java.util.Date toDate() {
        return java.util.Date.from(value.atZone(ZoneId.systemDefault()).toInstant());
    }

    public int getHours() { return value.getHour(); }
    public int getMinutes() { return value.getMinute(); }
    public int getSeconds() { return value.getSecond(); }
}
