package DraleNix;

/** A reversible in-place byte filter with coder properties. */
interface ByteTransform {
    void reset();

    int transform(byte[] data, int length, boolean decrypt);

    byte[] getOffsetBytes();

    void setOffsetBytes(byte[] bytes);
}
