package DraleNix;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** Maps the op names of the built-in RSB scripts to the SAP operation classes, and runs an operation. */
public class OpRegistry {
    private static final Map<String, Supplier<MetaDataSource>> OPS = new TreeMap<String, Supplier<MetaDataSource>>(String.CASE_INSENSITIVE_ORDER);

    static {
        OPS.put("sapadoRetrieveData", SapTableReader2::new);
        OPS.put("sapadoExecuteFunction", FunctionDataPusher::new);
        OPS.put("sapadoListColumns", () -> new MetaDataSource() {
            @Override
            public void execute(ApiContext ctx) throws ApiException {
                new TableFieldInfoReader().describeColumns(ctx);
            }
        });
        OPS.put("sapReadTable", SapTableReader::new);
        OPS.put("sapPushFunction", PushFunction::new);
    }

    /** The operation of that name. */
    public static MetaDataSource find(String name) throws ApiException {
        Supplier<MetaDataSource> op = name == null ? null : OPS.get(name);
        if (op == null) {
            throw new ApiException("rsb:call", "The operation '" + name + "' could not be found.");
        }
        return op.get();
    }

    /** Runs an operation's own run method. */
    public static void run(MetaDataSource op, ApiContext ctx) throws ApiException {
        if (op instanceof SapTableReader) {
            ((SapTableReader) op).readTable(ctx);
        } else {
            op.execute(ctx);
        }
    }
}
