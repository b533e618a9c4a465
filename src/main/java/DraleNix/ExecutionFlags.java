package DraleNix;

/** Bits of the options a query is executed with. */
public final class ExecutionFlags {
    /** The statement's functions are already resolved. */
    public static final int FUNCTIONS_RESOLVED = 0x10;

    private ExecutionFlags() {
    }

    public static boolean isSet(int options) {
        return (options & FUNCTIONS_RESOLVED) != 0;
    }
}
