package DraleNix;

/**
 * Push decoder: collects the number of bytes asked for with {@link #expect(int)}
 * and hands them to {@link #receive(byte[], int, int)}; expect(0) ends decoding.
 */
abstract class StreamDecoder {
    private byte[] pending = new byte[16];
    private int need;
    private int have;
    private boolean done;
    private long consumed;

    protected void expect(int n) {
        need = n;
        have = 0;
        done = n == 0;
        if (pending.length < n) {
            pending = new byte[n];
        }
    }

    public abstract void receive(byte[] b, int pos, int len);

    /** Feeds bytes; returns how many were used (the rest follow the header). */
    public int decode(byte[] b, int off, int len) {
        int start = off;
        int end = off + len;
        while (!done && off < end) {
            int n = Math.min(need - have, end - off);
            System.arraycopy(b, off, pending, have, n);
            have += n;
            off += n;
            if (have == need) {
                have = 0;
                receive(pending, 0, need);
            }
        }
        consumed += off - start;
        return off - start;
    }

    public boolean isDone() {
        return done;
    }
}
