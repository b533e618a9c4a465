package DraleNix;

import java.util.HashMap;

/** The operation each alias name stands for, as the scripts declare them. */
public final class KeywordTargets {
    private static final HashMap<String, String> MAP = new HashMap<String, String>();

    private KeywordTargets() {
    }

    public static HashMap<String, String> getMap() {
        return MAP;
    }
}
