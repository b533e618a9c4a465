package DraleNix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/** BER writer: nested constructed elements are closed with their length. */
class PacketWriter {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Deque<Object[]> open = new ArrayDeque<>();

    private void begin(int tag) {
        open.push(new Object[] {tag, out});
        out = new ByteArrayOutputStream();
    }

    private void end() {
        Object[] o = open.pop();
        byte[] content = out.toByteArray();
        out = (ByteArrayOutputStream) o[1];
        writeBytes(content, (Integer) o[0]);
    }

    public void beginSequence() {
        begin(0x30);
    }

    public void endSequence() {
        end();
    }

    /** Context-specific constructed tag [n]. */
    public void beginTagged(int n) {
        begin(0xa0 | n);
    }

    public void endTagged() {
        end();
    }

    public void writeInteger(int value) {
        writeInteger(value, 2);
    }

    public void writeInteger(int value, int tag) {
        int n = 4;
        while (n > 1 && (value >> (8 * n - 9)) == (value >> 31)) {
            n--;
        }
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (value >> (8 * (n - 1 - i)));
        }
        writeBytes(b, tag);
    }

    public void writeString(String s) {
        writeBytes(s.getBytes(StandardCharsets.UTF_8), 4);
    }

    public void writeBytes(byte[] b, int tag) {
        out.write(tag);
        int len = b.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) {
                out.write(len >> (8 * i));
            }
        }
        out.write(b, 0, len);
    }

    public void writeRaw(byte[] b) {
        out.write(b, 0, b.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
