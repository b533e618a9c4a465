package DraleNix;

import java.sql.Types;

public final class SapTypeMapper {
    private SapTypeMapper() {
    }

    public static String getTypeName(int type) {
        return SqlTypes.getTypeName(type);
    }

    public static String getClassName(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN: return "java.lang.Boolean";
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER: return "java.lang.Integer";
            case Types.BIGINT: return "java.lang.Long";
            case Types.REAL: return "java.lang.Float";
            case Types.FLOAT:
            case Types.DOUBLE: return "java.lang.Double";
            case Types.NUMERIC:
            case Types.DECIMAL: return "java.math.BigDecimal";
            case Types.DATE: return "java.sql.Date";
            case Types.TIME: return "java.sql.Time";
            case Types.TIMESTAMP: return "java.sql.Timestamp";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB: return "[B";
            case Types.OTHER: return "java.lang.Object";
            default: return "java.lang.String";
        }
    }

    /** The java.sql.Types of a schema type name (xs:type, DataTypeName). */
    public static int toSqlType(String xsType) {
        if (xsType == null) {
            return Types.VARCHAR;
        }
        switch (xsType.toLowerCase()) {
            case "int": case "integer": return Types.INTEGER;
            case "long": return Types.BIGINT;
            case "double": case "float": return Types.DOUBLE;
            case "decimal": return Types.DECIMAL;
            case "date": return Types.DATE;
            case "time": return Types.TIME;
            case "datetime": return Types.TIMESTAMP;
            case "boolean": case "bool": return Types.BOOLEAN;
            default: return Types.VARCHAR;
        }
    }

    /** The default {size, precision, scale} of a type in a schema (the connection's settings are not used). */
    public static int[] getColumnSizes(ConnectionRef connection, int sqlType, String size, String precision, String scale, boolean strict) {
        switch (sqlType) {
            case Types.INTEGER: return new int[] {10, 10, 0};
            case Types.BIGINT: return new int[] {19, 19, 0};
            case Types.DOUBLE: return new int[] {15, 15, 0};
            case Types.DECIMAL: return new int[] {38, 38, 10};
            case Types.DATE: return new int[] {10, 0, 0};
            case Types.TIME: return new int[] {8, 0, 0};
            case Types.TIMESTAMP: return new int[] {23, 0, 3};
            case Types.BOOLEAN: return new int[] {1, 0, 0};
            default: return new int[] {2000, 0, 0};
        }
    }

    public static int[] getColumnInfo(ConnectionRef connection, int sqlType, String size, String precision, String scale, boolean strict) {
        return getColumnSizes(connection, sqlType, size, precision, scale, strict);
    }
}
