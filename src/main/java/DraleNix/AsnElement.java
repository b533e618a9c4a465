package DraleNix;

import java.math.BigInteger;

/**
 * One DER/BER element (TLV). decode() reads the header, then decodeFrom() the content (by default kept as bytes
 * and handed to decodeValue()); the encode methods write the tag and the content back. Tag -1 accepts any tag.
 */
class AsnElement {
    int tag = -1;
    int position;
    int headerLength;
    int contentLength;
    int length;
    int valueOffset;
    int valueLength;
    byte[] content = new byte[0];
    byte[] data = new byte[0];
    byte[] encoded = new byte[0];
    boolean empty;
    boolean decoded;
    boolean indefiniteLength;
    boolean optional;
    boolean present = true;
    boolean included = true;

    AsnElement() {
    }

    public int decode(byte[] d) {
        return decode(d, 0);
    }

    public int decode(byte[] d, int p) {
        if (p >= d.length) {
            return p;
        }
        int t = d[p] & 0xff;
        if (tag >= 0 && t != tag) {
            if (optional) {
                present = false;
                return p;
            }
            throw new DecodeException(446, "Error decoding.");
        }
        tag = t;
        position = p;
        int q = p + 1;
        int n = d[q++] & 0xff;
        indefiniteLength = n == 0x80;
        if (n > 0x80) {
            int k = n & 0x7f;
            n = 0;
            while (k-- > 0) n = (n << 8) | (d[q++] & 0xff);
        } else if (indefiniteLength) {
            n = 0;
        }
        headerLength = q - p;
        contentLength = n;
        valueOffset = q;
        valueLength = n;
        present = true;
        int end = decodeFrom(d, q);
        encoded = ByteUtil.copyRange(d, p, end - p);
        return end;
    }

    /** Decodes the content starting at off; returns the end of the element. */
    protected int decodeFrom(byte[] d, int off) {
        if (indefiniteLength) {
            throw new DecodeException(446, "Error decoding.");
        }
        content = ByteUtil.copyRange(d, off, contentLength);
        data = content;
        length = contentLength;
        decodeValue();
        return finishDecode(d, off + contentLength);
    }

    /** Decodes the element at offset (tag first). */
    public int decodeValue(byte[] d, int offset) {
        return decode(d, offset);
    }

    protected void decodeValue() {
    }

    protected int finishDecode(byte[] d, int p) {
        decoded = true;
        if (indefiniteLength && p + 1 < d.length && d[p] == 0 && d[p + 1] == 0) {
            return p + 2;
        }
        return p;
    }

    protected void afterDecode() {
    }

    int tagAt(byte[] d, int p) {
        return d[p] & 0xff;
    }

    int readTag(byte[] d, int p) {
        return tagAt(d, p);
    }

    int readByte(byte[] d, int p) {
        return p < d.length ? d[p] & 0xff : -1;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public boolean isPresent() {
        return present;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    /** Writes the element; the overloads take the writer under each of its names. */
    protected void encodeElement(AsnEncoder out) {
        out.writeTagged(content, tag);
    }

    public void encode(AsnEncoder out) {
        encodeElement(out);
    }

    public void encode(ASN1Encoder out) {
        encodeElement(out);
    }

    public void encode(DerOutput out) {
        encodeElement(out);
    }

    public void encodeContent(BerBuffer out) {
        encodeElement(out);
    }

    public void encodeTo(Asn1Writer out) {
        encodeElement(out);
    }

    public void encodeValue(DerWriter out) {
        encodeElement(out);
    }

    public void writeTo(PacketWriter out) {
        encodeElement(out);
    }

    public byte[] getEncoded() {
        return encoded;
    }

    static String decodeOid(byte[] c) {
        StringBuilder sb = new StringBuilder();
        long v = 0;
        for (int i = 0; i < c.length; i++) {
            v = (v << 7) | (c[i] & 0x7f);
            if ((c[i] & 0x80) == 0) {
                if (sb.length() == 0) {
                    int first = (int) Math.min(v / 40, 2);
                    sb.append(first).append('.').append(v - 40L * first);
                } else {
                    sb.append('.').append(v);
                }
                v = 0;
            }
        }
        return sb.toString();
    }

    static int toInt(byte[] c) {
        return c.length == 0 ? 0 : new BigInteger(c).intValue();
    }
}
