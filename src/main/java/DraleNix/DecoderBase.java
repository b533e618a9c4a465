package DraleNix;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Raw DEFLATE decoder, and the base of the push decoders: bytes are written to
 * {@link #input}, {@link #decodeNext()} moves them on to {@link #output}.
 */
class DecoderBase {
    protected int state;
    protected Buffer input = new Buffer(Integer.MAX_VALUE);
    protected Buffer output = new Buffer(65536);
    private Inflater inflater;
    private byte[] last = new byte[0];
    private int lastEnd;

    protected boolean decodeNext() {
        return false;
    }

    public void finish() {
    }

    /** Feeds data and runs the decoder; returns the decoded bytes available so far. */
    public byte[] decode(byte[] b, int off, int len) {
        input.write(b, off, len);
        while (decodeNext()) {
        }
        return output.take();
    }

    public boolean isDone() {
        return state == 7;
    }

    private Inflater inflater() {
        if (inflater == null) {
            inflater = new Inflater(true);
        }
        return inflater;
    }

    public boolean needsInput() {
        return inflater().needsInput();
    }

    public boolean finished() {
        return inflater().finished();
    }

    public void setInput(byte[] b, int off, int len) {
        inflater().setInput(b, off, len);
        last = b;
        lastEnd = off + len;
    }

    public int inflate(byte[] b, int off, int len) {
        try {
            return inflater().inflate(b, off, len);
        } catch (DataFormatException e) {
            throw (DecodeException) new DecodeException(103, "Invalid deflate data: " + e.getMessage()).initCause(e);
        }
    }

    /** The input bytes given but not used by the decoder. */
    public byte[] getPending() {
        int n = inflater == null ? 0 : inflater.getRemaining();
        byte[] r = new byte[n];
        System.arraycopy(last, lastEnd - n, r, 0, n);
        return r;
    }

    static class Buffer {
        private final int capacity;
        private byte[] data = new byte[256];
        private int pos;
        private int end;

        Buffer(int capacity) {
            this.capacity = capacity;
        }

        int available() {
            return end - pos;
        }

        int remaining() {
            return capacity - available();
        }

        void write(int b) {
            write(new byte[] {(byte) b}, 0, 1);
        }

        void write(byte[] b, int off, int len) {
            if (end + len > data.length) {
                byte[] d = new byte[Math.max(data.length * 2, end - pos + len)];
                System.arraycopy(data, pos, d, 0, end - pos);
                data = d;
                end -= pos;
                pos = 0;
            }
            System.arraycopy(b, off, data, end, len);
            end += len;
        }

        int read() {
            return pos < end ? data[pos++] & 0xff : -1;
        }

        int read(byte[] b, int off, int len) {
            int n = Math.min(len, available());
            if (n <= 0) {
                return -1;
            }
            System.arraycopy(data, pos, b, off, n);
            pos += n;
            return n;
        }

        byte[] take() {
            byte[] r = new byte[end - pos];
            System.arraycopy(data, pos, r, 0, r.length);
            pos = end = 0;
            return r;
        }
    }
}
