package DraleNix;

public class RuntimeWrapper extends RuntimeException {
    public RuntimeWrapper(Throwable cause) {
        super(StringUtil.describe(cause), cause);
    }
}
