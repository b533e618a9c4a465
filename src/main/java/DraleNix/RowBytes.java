package DraleNix;

import java.io.ByteArrayOutputStream;

public class RowBytes {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void appendByte(int b) {
        out.write(b);
    }

    public void appendBytes(byte[] b) {
        out.write(b, 0, b.length);
    }

    public int length() {
        return out.size();
    }

    public void setBytes(byte[] b) {
        out.reset();
        appendBytes(b);
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }
}
