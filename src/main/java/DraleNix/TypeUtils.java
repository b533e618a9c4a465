package DraleNix;

import java.sql.Types;

public final class TypeUtils {
    private TypeUtils() {
    }

    public static int calcSize(int type, int length) {
        switch (type) {
            case Types.TINYINT: return 3;
            case Types.SMALLINT: return 5;
            case Types.INTEGER: return 10;
            case Types.BIGINT: return 19;
            case Types.FLOAT:
            case Types.DOUBLE: return 15;
            case Types.BOOLEAN:
            case Types.BIT: return 1;
            case Types.DATE: return 10;
            case Types.TIME: return 8;
            case Types.TIMESTAMP: return 23;
            default: return length;
        }
    }
}
