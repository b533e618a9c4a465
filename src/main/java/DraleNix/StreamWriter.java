/*
 * Writes a stream through one of two block writers chosen by level: 0 selects a plain writer that
 * uses buflen, and any other level selects a packed writer that ignores buflen. The constructor
 * begins the writer, so callers only write and then finish.
 */
package DraleNix;

import java.io.IOException;
import java.io.OutputStream;

public class StreamWriter {
    private int mode = 0;
    private PlainBlockWriter buf = null;
    private PackedBlockWriter lz = null;

    public StreamWriter(OutputStream out, SequenceState seq, long buflen, int level)
        throws IOException {
        mode = level;
        if (level == 0) {
            buf = new PlainBlockWriter(out, seq, buflen);
            buf.begin();
        } else {
            lz = new PackedBlockWriter(out, seq);
            lz.begin();
        }
    }

    public void write(byte[] data, int offset, int length)
        throws IOException {
        if (mode == 0) {
            buf.write(data, offset, length);
        } else {
            lz.write(data, offset, length);
        }
    }

    public void finish()
        throws IOException {
        if (mode == 0) {
            buf.finish();
        } else {
            lz.finish();
        }
    }
}
