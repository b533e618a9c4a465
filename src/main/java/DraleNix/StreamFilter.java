package DraleNix;

/** Base of a text-chunk filter: algorithm settings, logging and buffer helpers. */
abstract class StreamFilter {
    static class FilterSettings {
        private String algorithm = "";

        public String getAlgorithm() {
            return algorithm;
        }

        public void setAlgorithm(String algorithm) {
            this.algorithm = algorithm == null ? "" : algorithm;
        }
    }

    static class Header {
        int type;

        public int getType() {
            return type;
        }
    }

    private static final System.Logger LOG = System.getLogger("DraleNix.StreamFilter");
    protected FilterSettings settings = new FilterSettings();
    protected Object context;
    protected Header header;

    StreamFilter(Object owner, Object context) {
        this.context = context;
    }

    public abstract void onInput(String s);

    public abstract void onFinish();

    protected void debug(String message) {
        LOG.log(System.Logger.Level.DEBUG, message);
    }

    protected void info(String message) {
        LOG.log(System.Logger.Level.INFO, message);
    }

    protected String format(String pattern, Object... args) {
        return StringUtil.format(pattern, args);
    }

    protected boolean isAes() {
        return settings.getAlgorithm().toUpperCase().startsWith("AES");
    }

    protected boolean isGcm() {
        return settings.getAlgorithm().toUpperCase().contains("GCM");
    }

    protected boolean isKeyVariant(String algorithm, String variant) {
        return algorithm.toUpperCase().startsWith(variant.toUpperCase());
    }

    protected boolean isAlgorithm(String algorithm, String name) {
        return algorithm.equalsIgnoreCase(name);
    }

    protected void consume(ByteStore store, int n) {
        byte[] b = store.getBytes();
        store.setBytes(ByteUtil.copyRange(b, n, b.length - n));
    }

    protected Header getHeader() {
        return header;
    }
}
