package DraleNix;

/** A byte builder writing big-endian ints and raw bytes. */
class ByteWriter extends ByteArrayBuilder {
    void writeInt(int v) {
        appendInt(v);
    }

    void writeBytes(byte[] b) {
        appendRaw(b);
    }
}
