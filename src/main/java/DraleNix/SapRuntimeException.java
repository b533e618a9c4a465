package DraleNix;

/** An SAP error raised where only ApiException is declared (logon and connection failures). */
public class SapRuntimeException extends RuntimeException {
    public SapRuntimeException(String message) {
        super(message);
    }

    public SapRuntimeException(Exception cause) {
        super(StringUtil.describe(cause), cause);
    }
}
