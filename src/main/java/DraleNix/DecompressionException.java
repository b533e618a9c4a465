package DraleNix;

public class DecompressionException extends CodedException {
    public DecompressionException(int code, String message) {
        super(code, message);
    }

    public DecompressionException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }
}
