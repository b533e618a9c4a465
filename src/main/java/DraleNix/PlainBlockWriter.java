package DraleNix;

import java.io.IOException;
import java.io.OutputStream;

/** Writes entry data stored, through a buffer of the given length. */
class PlainBlockWriter {
    private final OutputStream out;
    private final SequenceState state;
    private final byte[] buf;
    private int count;

    PlainBlockWriter(OutputStream out, SequenceState state, long buflen) {
        this.out = out;
        this.state = state;
        this.buf = new byte[(int) Math.max(1, Math.min(buflen, 1 << 20))];
    }

    void begin() {
        count = 0;
    }

    void write(byte[] b, int off, int len) throws IOException {
        state.crc.update(b, off, len);
        state.size += len;
        state.compressedSize += len;
        while (len > 0) {
            int n = Math.min(len, buf.length - count);
            System.arraycopy(b, off, buf, count, n);
            count += n;
            off += n;
            len -= n;
            if (count == buf.length) {
                out.write(buf, 0, count);
                count = 0;
            }
        }
    }

    void finish() throws IOException {
        out.write(buf, 0, count);
        count = 0;
        out.flush();
    }
}
