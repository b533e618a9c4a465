package DraleNix;

public class BitStreamException extends CodedException {
    public BitStreamException(int code, String message) {
        super(code, message);
    }

    public BitStreamException(String message) {
        this(0, message);
    }

    public BitStreamException(Throwable cause) {
        super(cause, 0, StringUtil.describe(cause));
    }
}
