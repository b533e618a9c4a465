package DraleNix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/** BER writer: nested constructed elements are closed with their length. */
class PacketWriter extends AsnEncoder {
    private final Deque<Object[]> open = new ArrayDeque<>();

    private void begin(int tag) {
        open.push(new Object[] {tag, out});
        out = new ByteArrayOutputStream();
    }

    private void end() {
        Object[] o = open.pop();
        byte[] content = out.toByteArray();
        out = (ByteArrayOutputStream) o[1];
        writeTagged(content, (Integer) o[0]);
    }

    @Override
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

    public void writeString(String s) {
        writeTagged(s.getBytes(StandardCharsets.UTF_8), 4);
    }
}
