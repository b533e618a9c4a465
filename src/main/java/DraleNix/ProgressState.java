/*
 * Mutable holder for a row count, a byte count and flags.
 */
package DraleNix;

class ProgressState {
    long rowCount = 0L;
    long byteCount = 0L;
    int flags;
}
