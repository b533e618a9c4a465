package DraleNix;

class ByteReader {
    // MySQL packet header: 3-byte little-endian length
    static int readInt24(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16;
    }

    static int readByte(byte[] b, int off) {
        return b[off] & 0xff;
    }
}
