package DraleNix;

import java.sql.Types;

public final class ValueConverterFactory {
    private ValueConverterFactory() {
    }

    public static ValueConverter create(FieldMetadata source, FieldMetadata target) {
        if (target.getDataType() == Types.VARCHAR && source.getDataType() != Types.VARCHAR) {
            return (value, format) -> value == null ? null : new DataParameter(null, value).getStringValue();
        }
        return null;
    }

    /** A text value (the driver's rows are text) as the Java value of the cache column's type. */
    public static Object typed(Object value, int type) {
        if (!(value instanceof String)) {
            return value;
        }
        String text = (String) value;
        switch (type) {
            case Types.DATE:
                return java.time.LocalDate.parse(text);
            case Types.TIME:
                return java.time.LocalTime.parse(text);
            case Types.TIMESTAMP:
                return java.sql.Timestamp.valueOf(text).toLocalDateTime();
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL: case Types.FLOAT:
            case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
                return new java.math.BigDecimal(text.trim());
            default:
                return value;
        }
    }
}
