package DraleNix;

public class DecompressionException extends RuntimeException {
    private final int code;

    public DecompressionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DecompressionException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
