package DraleNix;

/** Base of the crypto components: configuration settings and the process-wide FIPS switch. */
public class BaseDigest {
    /** UseFIPSCompliantAPI: process-wide. */
    static boolean useFips;

    protected byte[] emptyBytes = new byte[0];

    public BaseDigest(Object license) {
    }

    public String config(String setting) {
        return configure(new Settings(setting));
    }

    protected String configure(Settings settings) {
        return applySetting(settings);
    }

    protected String applySetting(Settings settings) {
        if (settings.nameMatches("UseFIPSCompliantAPI")) {
            if (settings.isNoValue()) {
                return useFips ? "True" : "False";
            }
            useFips = settings.getBooleanValue();
            return "";
        }
        throw new BitStreamException(101, "Unknown configuration setting: " + settings.getName());
    }

    public void onError(int code, String message) {
    }
}
