package DraleNix;

import java.sql.SQLException;

public final class SqlExceptionFactory {
    private SqlExceptionFactory() {
    }

    public static SQLException create(ApiException e) {
        return new SQLException(e.getMessage(), null, 0, e);
    }
}
