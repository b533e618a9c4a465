package DraleNix;

/** Counts the rows of a table (CountOnly SELECT with a custom read-table function): one row with Count. */
public class SapCountReader implements MetaDataSource {
    @Override
    public void execute(ApiContext ctx) throws ApiException {
        OutputSink item = ctx.getItem().copy();
        item.set("NoData", "true");
        int count = ctx.read(new SapTableReader(), item).length;
        ctx.setOutput("Count", String.valueOf(count));
        ctx.push();
    }
}
