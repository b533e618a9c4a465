package DraleNix;

import java.sql.JDBCType;

public final class SqlTypes {
    private SqlTypes() {
    }

    public static String getTypeName(int type) {
        if (type == 66647) {
            return "UUID";
        }
        try {
            return JDBCType.valueOf(type).getName();
        } catch (IllegalArgumentException e) {
            return "VARCHAR";
        }
    }
}
