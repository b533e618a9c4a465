package DraleNix;

/** OBJECT IDENTIFIER. */
class AsnOid extends AsnElement {
    String oid = "";

    AsnOid() {
        tag = 6;
    }

    protected void decodeValue() {
        oid = decodeOid(content);
    }

    protected void encodeElement(AsnEncoder out) {
        out.writeOid(oid);
    }
}
