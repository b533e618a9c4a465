package DraleNix;

import java.util.EnumMap;
import java.util.Map;

/** Binds the function calls of an evaluation to the columns it reads, with options overriding the connection's. */
public class FunctionBinder {
    private final SessionContext2 settings;
    private final FieldMetadata[] columns;
    private final Map<ConnectionOption, String> options = new EnumMap<ConnectionOption, String>(ConnectionOption.class);

    public FunctionBinder(SessionContext2 settings, Object scope, Object parent, FieldMetadata[] columns) {
        this.settings = settings;
        this.columns = columns;
    }

    public void setOption(ConnectionOption option, String value) {
        options.put(option, value);
    }
}
