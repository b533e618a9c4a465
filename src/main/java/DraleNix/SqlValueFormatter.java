package DraleNix;

import java.math.BigDecimal;

/** Writes a value as SQL literal text: dates as yyyy-MM-dd[ HH:mm:ss], numbers plainly, the rest as text. */
public final class SqlValueFormatter {
    private static final SqlValueFormatter PLAIN = new SqlValueFormatter(false), QUOTED = new SqlValueFormatter(true);
    private final boolean quote;

    private SqlValueFormatter(boolean quote) {
        this.quote = quote;
    }

    /** quote: whether strings and dates are put in single quotes (with '' inside). */
    public static SqlValueFormatter getInstance(boolean quote) {
        return quote ? QUOTED : PLAIN;
    }

    public String format(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            if (value instanceof Long || value instanceof java.math.BigInteger) {
                return value.toString();
            }
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : StringUtil.formatNumber(((Number) value).doubleValue());
        }
        String s;
        if (value instanceof java.sql.Timestamp) {
            s = ((java.sql.Timestamp) value).toLocalDateTime().toString().replace('T', ' ');
        } else if (value instanceof java.sql.Date) {
            s = value.toString();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else {
            s = value.toString();
        }
        return quote ? "'" + s.replace("'", "''") + "'" : s;
    }
}
