package DraleNix;

public class ScriptConstants {
    /** The runtime key scripts are read with when none is given. */
    public static final String DEFAULT_RTK = "";
}
