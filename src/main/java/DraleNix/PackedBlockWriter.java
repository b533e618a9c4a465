package DraleNix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/** Writes entry data as raw DEFLATE. */
class PackedBlockWriter {
    private final OutputStream out;
    private final SequenceState state;
    private Deflater deflater;
    private final byte[] buf = new byte[8192];

    PackedBlockWriter(OutputStream out, SequenceState state) {
        this.out = out;
        this.state = state;
    }

    void begin() {
        deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    }

    void write(byte[] b, int off, int len) throws IOException {
        state.crc.update(b, off, len);
        state.size += len;
        deflater.setInput(b, off, len);
        while (!deflater.needsInput()) {
            drain();
        }
    }

    void finish() throws IOException {
        deflater.finish();
        while (!deflater.finished()) {
            drain();
        }
        deflater.end();
        out.flush();
    }

    private void drain() throws IOException {
        int n = deflater.deflate(buf);
        out.write(buf, 0, n);
        state.compressedSize += n;
    }
}
