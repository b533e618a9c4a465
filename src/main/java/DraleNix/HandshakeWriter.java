package DraleNix;

import java.io.ByteArrayOutputStream;

/** Collects a handshake message body. */
public class HandshakeWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeUint16(int v) {
        out.write(v >> 8);
        out.write(v);
    }

    public void writeBytes(byte[] b, int off, int len) {
        out.write(b, off, len);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
