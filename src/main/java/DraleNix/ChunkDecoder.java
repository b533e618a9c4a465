package DraleNix;

/** Queue between the inflater and the write handler: fed whole, drained in pieces. */
class ChunkDecoder {
    private final DecoderBase.Buffer queue = new DecoderBase.Buffer(Integer.MAX_VALUE);

    void feed(byte[] b, int off, int len) {
        queue.write(b, off, len);
    }

    int drain(byte[] b, int off, int len) {
        return Math.max(0, queue.read(b, off, len));
    }

    void finish() {
        queue.take();
    }
}
