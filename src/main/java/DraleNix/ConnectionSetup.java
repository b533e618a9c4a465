package DraleNix;

import java.util.Map;

/** Copies the connection properties into an operation's item, so sub-operations log on with them. */
public class ConnectionSetup {
    public static void apply(OutputSink item, ConnectionRef connection) {
        if (connection instanceof SapConnectionRef) {
            for (Map.Entry<String, String> e : ((SapConnectionRef) connection).settings.asMap().entrySet()) {
                if (item.get(e.getKey()) == null) {
                    item.set(e.getKey(), e.getValue());
                }
            }
        }
    }
}
