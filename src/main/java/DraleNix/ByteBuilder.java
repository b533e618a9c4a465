package DraleNix;

class ByteBuilder extends ByteArrayBuilder {
    static boolean regionMatches(byte[] a, int p, byte[] b, int q, int n) {
        return q + n <= b.length && p + n <= a.length && regionEquals(a, p, b, q, n);
    }

    ByteBuilder append(byte[] b, int off, int n) {
        appendRawRange(b, off, off + n);
        return this;
    }
}
