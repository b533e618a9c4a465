package DraleNix;

/** A MySQL server error: number, SQL state and message. */
public final class ErrorCode {
    public static final ErrorCode ACCESS_DENIED = new ErrorCode(1044, "42000", "Access denied");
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
