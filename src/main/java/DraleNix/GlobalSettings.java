package DraleNix;

import java.util.EnumMap;
import java.util.Map;

public class GlobalSettings {
    public static final GlobalSettings defaults = new GlobalSettings();

    private final Map<ConnectionOption, String> values = new EnumMap<ConnectionOption, String>(ConnectionOption.class);

    public String getString(ConnectionOption option) {
        String value = values.get(option);
        return value == null ? "" : value;
    }
}
