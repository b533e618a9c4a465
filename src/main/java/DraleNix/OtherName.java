package DraleNix;

/** GeneralName otherName: [0] { type-id OID, value [0] EXPLICIT ANY }. */
class OtherName extends DerValue {
    static class Explicit extends AsnElement {
        AsnElement inner = new AsnElement();

        protected int decodeFrom(byte[] d, int off) {
            return finishDecode(d, inner.decode(d, off));
        }
    }

    AsnOid typeId = new AsnOid();
    Explicit value = new Explicit();

    protected int decodeFrom(byte[] d, int off) {
        off = typeId.decode(d, off);
        value.setTag(0xa0);
        off = value.decode(d, off);
        content = ByteUtil.copyRange(d, valueOffset, contentLength);
        return finishDecode(d, off);
    }
}
