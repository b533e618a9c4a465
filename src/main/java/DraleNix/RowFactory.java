package DraleNix;

public final class RowFactory {
    private RowFactory() {
    }

    public static OutputSink newRow() {
        return new OutputSink();
    }
}
