package DraleNix;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/** DER output buffer (definite lengths). */
class AsnEncoder {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean sequence;
    private int pendingTag = -1;

    static byte[] tlv(int tag, byte[] content) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(tag);
        int n = content.length;
        if (n < 128) {
            b.write(n);
        } else {
            byte[] len = BigInteger.valueOf(n).toByteArray();
            int skip = len[0] == 0 ? 1 : 0;
            b.write(0x80 | (len.length - skip));
            b.write(len, skip, len.length - skip);
        }
        b.write(content, 0, n);
        return b.toByteArray();
    }

    public void append(byte[] b) {
        out.write(b, 0, b.length);
    }

    public void append(AsnEncoder other) {
        append(other.toByteArray());
    }

    public void write(byte[] b) {
        append(b);
    }

    public void writeRaw(byte[] b) {
        append(b);
    }

    /** The next writeBytes(byte[]) gets this tag; otherwise writeBytes appends raw encoded bytes. */
    public void writeTag(int tag) {
        pendingTag = tag;
    }

    public void writeBytes(byte[] b) {
        if (pendingTag >= 0) {
            writeTagged(b, pendingTag);
            pendingTag = -1;
        } else {
            append(b);
        }
    }

    /** Tag 3 writes a BIT STRING with no unused bits. */
    public void writeBytes(byte[] b, int tag) {
        if (tag == 3) {
            byte[] bits = new byte[b.length + 1];
            System.arraycopy(b, 0, bits, 1, b.length);
            b = bits;
        }
        writeTagged(b, tag);
    }

    public void writeTagged(byte[] b, int tag) {
        append(tlv(tag, b));
    }

    public void writeOctets(byte[] b) {
        writeTagged(b, 4);
    }

    /** Writes TRUE only: the caller's fields are BOOLEAN DEFAULT FALSE, whose default is left out (RFC 4511 5.1). */
    public void writeBoolean(boolean v, int tag) {
        if (v) {
            writeTagged(new byte[] {(byte) 0xff}, tag);
        }
    }

    public void writeInteger(int v, int tag) {
        writeTagged(BigInteger.valueOf(v).toByteArray(), tag);
    }

    public void writeOid(String oid) {
        String[] p = oid.split("\\.");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        long first = Long.parseLong(p[0]) * 40 + Long.parseLong(p[1]);
        for (int i = 1; i < p.length; i++) {
            long v = i == 1 ? first : Long.parseLong(p[i]);
            int n = 0;
            byte[] tmp = new byte[10];
            do {
                tmp[n++] = (byte) (v & 0x7f);
                v >>>= 7;
            } while (v != 0);
            while (n-- > 0) b.write(tmp[n] | (n > 0 ? 0x80 : 0));
        }
        writeTagged(b.toByteArray(), 6);
    }

    public void wrap(int tag) {
        byte[] c = out.toByteArray();
        out.reset();
        append(tlv(tag, c));
    }

    public void encloseWithTag(int tag) {
        wrap(tag);
    }

    public void wrapWithTag(int tag) {
        wrap(tag);
    }

    public void wrapSequence() {
        wrap(0x30);
    }

    /** toByteArray() returns the content wrapped in a SEQUENCE. */
    public void beginSequence() {
        sequence = true;
    }

    public byte[] toByteArray() {
        byte[] c = out.toByteArray();
        return sequence ? tlv(0x30, c) : c;
    }

    public byte[] toBytes() {
        return toByteArray();
    }

    public byte[] toEncoded() {
        return toByteArray();
    }
}
