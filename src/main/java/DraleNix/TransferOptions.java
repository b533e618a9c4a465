package DraleNix;

public class TransferOptions extends BatchOptions {
    public int passCount = 1;
    public boolean keepState;
    public int dropMode;
    public int writeMode;
    public int transferMode;
    public int backupMode;
    public boolean incrementalMode;
    public boolean forceOptimize;
    public boolean matchMode;
    public boolean useBulk;
    /** Bits tested by isEnabled (1 refresh columns, 2 bulk writer, 4 row-by-row writer). */
    public int enabledFlags;
    /** Bits tested by isAllowed (1 drop, 2 add, 4 drop column, 8 rename, 16 resize, 32 retype). */
    public int allowedFlags;
    /** Bits tested by isRequested (1 truncate). */
    public int requestFlags;

    public boolean isEnabled(int bit) { return (enabledFlags & bit) != 0; }
    public boolean isAllowed(int bit) { return (allowedFlags & bit) != 0; }
    public boolean isRequested(int bit) { return (requestFlags & bit) != 0; }

    @Override
    public TransferOptions clone() {
        return (TransferOptions) super.clone();
    }
}
