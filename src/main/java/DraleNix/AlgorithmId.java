package DraleNix;

/** The algorithm OBJECT IDENTIFIER of an AlgorithmIdentifier. */
class AlgorithmId extends AsnElement {
    String algorithmOid = "";

    AlgorithmId() {
        tag = 6;
    }

    protected void decodeValue() {
        algorithmOid = decodeOid(content);
    }

    protected void encodeElement(AsnEncoder out) {
        out.writeOid(algorithmOid);
    }
}
