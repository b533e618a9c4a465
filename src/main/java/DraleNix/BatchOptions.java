package DraleNix;

public class BatchOptions implements Cloneable {
    public int batchSize = 500;
    public int batchCount;
    public int commitInterval;
    public int queryTimeout = 30;
    public boolean caseSensitive;
    public int charWidth = 1;
    public int charLength = 1;
    public boolean checkDuplicates;
    public String timestampColumn;
    public boolean transactional;
    public boolean useTransaction;
    public boolean useBatch = true;
    public Object progressMonitor;
    public String tempTableName;
    public String tableName;
    public int tempTableFlags;
    public boolean fromSourceMetadata;
    public int startRow;
    /** Bits tested by hasFlag / isOptionSet / isStrict. */
    public int flags;
    public int optionFlags;
    public int strictFlags;
    /** The table mode tested by isMode, with the drop / truncate / backup bits for it. */
    public int tableMode;
    public int dropFlags;
    public int truncateFlags;
    public int backupFlags;
    public int markers;

    public boolean hasFlag(int bit) { return (flags & bit) != 0; }
    public boolean isOptionSet(int bit) { return (optionFlags & bit) != 0; }
    public boolean isStrict(int bit) { return (strictFlags & bit) != 0; }
    public boolean isMode(int bit) { return (tableMode & bit) != 0; }
    public boolean isDropAllowed(int bit) { return (dropFlags & bit) != 0; }
    public boolean isTruncateAllowed(int bit) { return (truncateFlags & bit) != 0; }
    public boolean hasBackupFlag(int bit) { return (backupFlags & bit) != 0; }
    public boolean hasMarker(int bit) { return (markers & bit) != 0; }

    @Override
    public BatchOptions clone() {
        try {
            return (BatchOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
