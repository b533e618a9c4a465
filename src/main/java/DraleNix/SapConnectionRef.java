package DraleNix;

import java.util.Map;

/** The driver connection as the SAP operations see it: its properties, session store, tables and procedures. */
public class SapConnectionRef extends ConnectionRef {
    final ConnectionSettings settings;

    public SapConnectionRef(String url, ConnectionSettings settings) {
        super(url);
        this.settings = settings;
    }

    @Override
    public String getPropertyValue(String name) {
        return settings.get(name);
    }

    @Override
    public MetadataSource newStatement() {
        return null;
    }

    @Override
    public ResultSet2 createCursor() {
        return null;
    }

    /** A context for an operation: the connection properties as input, this connection as "connection". */
    public ApiContext newContext() {
        ApiContext ctx = new ApiContext();
        for (Map.Entry<String, String> e : settings.asMap().entrySet()) {
            ctx.set(e.getKey(), e.getValue());
        }
        ctx.setObject("connection", this);
        ctx.setObject("statestore", new ConnectionSession());
        return ctx;
    }

    /** Runs an operation by its script name with the given inputs; returns the rows it pushed. */
    public java.util.List<OutputSink> run(String op, String... nameValues) throws ApiException {
        ApiContext ctx = newContext();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            ctx.set(nameValues[i], nameValues[i + 1]);
        }
        OpRegistry.run(OpRegistry.find(op), ctx);
        return ctx.getRows();
    }
}
