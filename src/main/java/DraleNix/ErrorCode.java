package DraleNix;

/** A MySQL server error: number, SQL state and message. */
public final class ErrorCode {
    public static final ErrorCode ACCESS_DENIED = new ErrorCode(1044, "42000", "Access denied");
    public static final ErrorCode LOGIN_FAILED = new ErrorCode(1045, "28000", "Access denied");
    public static final ErrorCode UNKNOWN_COMMAND = new ErrorCode(1047, "08S01", "Unknown command");
    public static final ErrorCode UNKNOWN_DATABASE = new ErrorCode(1049, "42000", "Unknown database");
    public static final ErrorCode QUERY_FAILED = new ErrorCode(1105, "HY000", "Unknown error");
    private final int number;
    private final String sqlState;
    private final String message;

    private ErrorCode(int number, String sqlState, String message) {
        this.number = number;
        this.sqlState = sqlState;
        this.message = message;
    }

    public ErrorCode withMessage(String text) {
        return new ErrorCode(number, sqlState, text);
    }

    public int getNumber() {
        return number;
    }

    public String getSqlState() {
        return sqlState;
    }

    public String getMessage() {
        return message;
    }
}
