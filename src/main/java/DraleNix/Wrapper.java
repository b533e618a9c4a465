package DraleNix;

/** A value of a given kind carried with its SQL type, e.g. the default row limit. */
public class Wrapper {
    public static final String DEFAULT_TYPE = "Default";

    private final String type;
    private final int sqlType;

    public Wrapper(String type, int sqlType) {
        this.type = type;
        this.sqlType = sqlType;
    }
}
