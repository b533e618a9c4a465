package DraleNix;

/** The compressed bytes a pipeline decoder has received so far. */
class InflaterInput {
    private final DecoderBase.Buffer input;
    private final DataSource source;

    InflaterInput(DecoderBase.Buffer input, DataSource source) {
        this.input = input;
        this.source = source;
    }

    int read(byte[] b, int off, int len) {
        return input.read(b, off, len);
    }
}
