package DraleNix;

/** Maps the op names of the RSB scripts to the operation classes and runs them. */
public class OpRegistry {
    /** Runs an operation's own run method. */
    public static void run(MetaDataSource op, ApiContext ctx) throws ApiException {
        op.execute(ctx);
        op.readTable(ctx);
        op.populate(ctx);
        op.search(ctx);
        op.createSchema(ctx);
    }
}
