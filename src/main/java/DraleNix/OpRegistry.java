package DraleNix;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** Maps the op names of the built-in RSB scripts to the SAP operation classes, and runs an operation. */
public class OpRegistry {
    private static final Map<String, Supplier<MetaDataSource>> OPS = new TreeMap<String, Supplier<MetaDataSource>>(String.CASE_INSENSITIVE_ORDER);

    /** An operation whose run method is the given visitor of its context. */
    private static void put(String name, StatementVisitor run) {
        OPS.put(name, () -> new MetaDataSource() {
            @Override
            public void execute(ApiContext ctx) throws ApiException {
                run.visit(ctx);
            }
        });
    }

    static {
        OPS.put("sapadoRetrieveData", TableDataReader::new);
        put("sapadoGetDeleted", ctx -> new ChangeDocumentReader().readChanges(ctx, true));
        put("sapadoListViews", ctx -> new DictionaryTableLister().readTables(ctx));
        put("sapadoListColumns", ctx -> new TableFieldInfoReader().describeColumns(ctx));
        OPS.put("sapadoListProcedureParameters", ProcedureMetaDataProvider::new);
        OPS.put("sapadoExecuteFunction", FunctionDataPusher::new);
        put("sapadoExecuteOperation", ctx -> run(find(ctx.get("operationname")), ctx));
        OPS.put("sapFunctionSearch", FunctionSearchCommand::new);
        OPS.put("sapListQueries", ListQueriesCommand::new);
        OPS.put("sapGetQueryInfo", GetQueryInfoCommand::new);
        put("sapTestSapConnection", SapOps::testConnection);
        put("sapadoListProcedures", SapOps::listProcedures);
        put("sapadoCreateFunctionSchema", ctx -> new SchemaGenerator().createSchema(ctx));
        put("sapadoCreateQuerySchema", ctx -> new QuerySchemaBuilder().createSchema(ctx));
        put("sapadoCreateSchema", ctx -> SapOps.createTableSchema(ctx, false));
        put("coreCreateSchema", ctx -> SapOps.createTableSchema(ctx, true));
        put("sapadoExecuteQuery", SapOps::executeQuery);
        put("coreListIndexes", SapOps::listIndexes);
        put("coreClearMetadataCache", SapOps::clearMetadataCache);
        put("coreInstallLicense", SapOps::installLicense);
    }

    /** The operations as the script library "sap" (rsb:import lib="sap" prefix="sapado"): the symbol prefix.name is the op prefixname. */
    static final ScriptLibrary LIBRARY = new ScriptLibrary() {
        public ScriptLibrary findLibrary(String name) {
            return "sap".equalsIgnoreCase(name) ? this : null;
        }

        public ScriptSymbol findSymbol(String name, int flags) {
            String op = name.replace(".", "");
            return OPS.containsKey(op) ? new ScriptSymbol(name, op) : null;
        }
    };

    /** The operation of that name. */
    public static MetaDataSource find(String name) throws ApiException {
        Supplier<MetaDataSource> op = name == null ? null : OPS.get(name);
        if (op == null) {
            throw new ApiException("rsb:call", "The operation '" + name + "' could not be found.");
        }
        return op.get();
    }

    /** Runs an operation's own run method; output values it set and did not push form its last item. */
    public static void run(MetaDataSource op, ApiContext ctx) throws ApiException {
        runOwn(op, ctx);
        ctx.flushPending();
    }

    private static void runOwn(MetaDataSource op, ApiContext ctx) throws ApiException {
        if (op instanceof SapTableReader) {
            op.readTable(ctx);
        } else if (op instanceof RoutineInfoLoader) {
            op.populate(ctx);
        } else if (op instanceof FunctionSearchCommand) {
            op.search(ctx);
        } else if (op instanceof SchemaGenerator || op instanceof QuerySchemaBuilder) {
            op.createSchema(ctx);
        } else {
            op.execute(ctx);
        }
    }
}
