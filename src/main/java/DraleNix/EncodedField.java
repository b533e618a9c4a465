package DraleNix;

/** A BER/DER element with its tag. */
abstract class EncodedField {
    int tag;

    public abstract void writeTo(PacketWriter out);
}
