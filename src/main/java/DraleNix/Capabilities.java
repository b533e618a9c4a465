package DraleNix;

public class Capabilities {
    public String[] keywords;
    public boolean supportsSubquery;
    public boolean allowUnsigned;
}
