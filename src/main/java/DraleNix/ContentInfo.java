package DraleNix;

/** PKCS#7 ContentInfo ::= SEQUENCE { contentType OID, content [0] EXPLICIT ANY OPTIONAL }. */
class ContentInfo extends AsnElement {
    static final String SIGNED_DATA = "1.2.840.113549.1.7.2";
    AsnOid contentType = new AsnOid();
    ContentWrapper content = new ContentWrapper();

    ContentInfo() {
        tag = 0x30;
    }

    protected int decodeFrom(byte[] d, int off) {
        int end = off + contentLength;
        off = contentType.decode(d, off);
        if (indefiniteLength ? d[off] != 0 : off < end) {
            AsnElement wrapper = new AsnElement() {
                protected int decodeFrom(byte[] b, int p) {
                    AsnElement inner = contentType.oid.equals(SIGNED_DATA) ? new SignedData() : new AsnElement();
                    p = inner.decode(b, p);
                    ContentInfo.this.content.value = inner;
                    return finishDecode(b, p);
                }
            };
            wrapper.setTag(0xa0);
            off = wrapper.decode(d, off);
        }
        return finishDecode(d, off);
    }

    public void encodeContent(BerBuffer out) {
        BerBuffer tmp = new BerBuffer();
        contentType.encode(tmp);
        if (content != null && content.included && content.value instanceof AsnElement) {
            BerBuffer inner = new BerBuffer();
            AsnElement v = (AsnElement) content.value;
            if (v instanceof SignedData) ((SignedData) v).encodeContent(inner);
            else v.encode(inner);
            tmp.writeTagged(inner.toByteArray(), 0xa0);
        }
        tmp.wrap(tag);
        out.append(tmp);
    }

    protected void encodeElement(AsnEncoder out) {
        BerBuffer tmp = new BerBuffer();
        encodeContent(tmp);
        out.append(tmp);
    }
}
