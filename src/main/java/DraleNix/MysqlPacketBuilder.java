package DraleNix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Builds MySQL protocol packets: a 3-byte little-endian length, the sequence number, the payload. */
class MysqlPacketBuilder {
    private final ByteArrayOutputStream all = new ByteArrayOutputStream();
    private ByteArrayOutputStream payload = new ByteArrayOutputStream();

    MysqlPacketBuilder put(int b) {
        payload.write(b);
        return this;
    }

    MysqlPacketBuilder putInt2(int v) {
        return put(v & 0xff).put((v >> 8) & 0xff);
    }

    MysqlPacketBuilder putInt4(int v) {
        return putInt2(v & 0xffff).putInt2((v >> 16) & 0xffff);
    }

    MysqlPacketBuilder putText(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        payload.write(b, 0, b.length);
        return this;
    }

    /** A length-encoded string (lengths under 251 take one byte, else 0xfc and two bytes, or 0xfd and three). */
    MysqlPacketBuilder putLenText(String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        return putLenInt(b.length).putBytes(b);
    }

    MysqlPacketBuilder putLenInt(int n) {
        if (n < 251) {
            return put(n);
        }
        return n < 0x10000 ? put(0xfc).putInt2(n) : put(0xfd).putInt2(n & 0xffff).put(n >>> 16);
    }

    MysqlPacketBuilder putBytes(byte[] b) {
        payload.write(b, 0, b.length);
        return this;
    }

    MysqlPacketBuilder end(byte sequence) {
        int n = payload.size();
        all.write(n & 0xff);
        all.write((n >> 8) & 0xff);
        all.write((n >> 16) & 0xff);
        all.write(sequence);
        all.write(payload.toByteArray(), 0, n);
        payload = new ByteArrayOutputStream();
        return this;
    }

    byte[] toBytes() {
        return all.toByteArray();
    }
}
