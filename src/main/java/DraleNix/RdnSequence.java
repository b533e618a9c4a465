package DraleNix;

class RdnSequence extends AsnSetOf {
    public RdnSequence() {
        // 49 is 0x31, the ASN.1 SET tag.
        tag = 49;
    }

    /**
     * Low level encoding.
     *
     * @param enc encoder to write to.
     * @throws DecodeException
     */
    @Override
    public void encode(AsnEncoder enc) throws DecodeException {
        //encode each item in the vector to buffer
        AsnEncoder tempEnc = new AsnEncoder();
        // Items are encoded into a separate encoder so wrap knows their length. A non-RdnEntry
        // item throws before enc receives anything.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RdnEntry) {
                ( (RdnEntry) items.get(i)).encode(tempEnc);
            } else {
                throw new DecodeException(222, "Type validation error in RDNSequence.");
            }
        }
        //Then, encode the buffer to the stream
        tempEnc.wrap(tag);
        enc.append(tempEnc.toBytes());
    }

    @Override
    protected AsnNode newItem() {
        return new RdnEntry();
    }
}
