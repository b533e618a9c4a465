package DraleNix;

public final class MetaCacheFlags {
    public static final long DIRECT_LOOKUP = 1L;

    private MetaCacheFlags() {
    }
}
