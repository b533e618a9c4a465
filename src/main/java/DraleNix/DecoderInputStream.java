package DraleNix;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Inflates raw DEFLATE data from the input, keeping a CRC-32 of the output;
 * subclasses read the container's header and trailer.
 */
class DecoderInputStream extends InputStream {
    protected InputStream input;
    protected long position;
    protected CrcChecksum crc = new CrcChecksum();
    protected DecoderBase decoder;
    protected boolean closed;
    protected boolean closeInput;
    protected long storedCrc;
    private final byte[] buf;
    private boolean eof;

    DecoderInputStream(InputStream input, DecoderBase decoder, int bufSize) {
        this.input = input;
        this.decoder = decoder;
        this.buf = new byte[bufSize];
    }

    public void setCloseInput(boolean closeInput) {
        this.closeInput = closeInput;
    }

    protected int readByte() throws IOException {
        int b = input.read();
        if (b < 0) {
            throw new EOFException("Unexpected end of stream.");
        }
        position++;
        return b;
    }

    protected int readInt() throws IOException {
        return readByte() | readByte() << 8 | readByte() << 16 | readByte() << 24;
    }

    protected byte[] readBytes(int n) throws IOException {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) readByte();
        }
        return b;
    }

    protected int getInt(byte[] b, int off, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = v << 8 | (b[off + i] & 0xff);
        }
        return v;
    }

    /** Called at the end of the deflate data, after the unused input went back. */
    protected void readTrailer() throws IOException {
    }

    public void unreadTrailer() throws IOException {
        byte[] rest = decoder.getPending();
        ((PushbackInputStream) input).unread(rest, 0, rest.length);
        position -= rest.length;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Stream closed.");
        }
        if (len == 0) {
            return 0;
        }
        while (!eof) {
            int n = decoder.inflate(b, off, len);
            if (n > 0) {
                crc.update(b, off, n);
                return n;
            }
            if (decoder.finished()) {
                unreadTrailer();
                readTrailer();
                eof = true;
            } else if (decoder.needsInput()) {
                int got = input.read(buf, 0, buf.length);
                if (got < 0) {
                    throw new EOFException("Unexpected end of compressed data.");
                }
                position += got;
                decoder.setInput(buf, 0, got);
            } else {
                throw new DecodeException(103, "A preset dictionary is not supported.");
            }
        }
        return -1;
    }

    @Override
    public void close() throws IOException {
        if (!closed && closeInput) {
            input.close();
        }
        closed = true;
    }
}
