package DraleNix;

/** Asks the source for each plain column once, and for no constant column unless the source resolves those. */
public class DuplicateColumnRewriter {
    private final Binding binding;
    private final boolean sourceResolvesConstants;
    private final EngineConnection settings;

    public DuplicateColumnRewriter(Binding binding, boolean sourceResolvesConstants, EngineConnection settings) {
        this.binding = binding;
        this.sourceResolvesConstants = sourceResolvesConstants;
        this.settings = settings;
    }

    public boolean apply(Binding target) throws Exception {
        if (target.getQuery() == null) {
            return false;
        }
        ObjectList<ColumnReference> columns = target.getQuery().getColumns();
        ObjectList<ColumnReference> kept = new ObjectList<ColumnReference>();
        java.util.Set<String> seen = new java.util.HashSet<String>();
        for (ColumnReference c : columns) {
            boolean constant = !sourceResolvesConstants && ColumnChecks.isTableIndependent(c);
            boolean repeated = c.getClass() == TableNode.class && c.getAlias() == null && c.getName() != null
                    && !seen.add(c.getName().toLowerCase());
            if (!constant && !repeated) {
                kept.add(c);
            }
        }
        if (kept.size() == columns.size() || kept.isEmpty()) {
            return false;
        }
        columns.clear();
        columns.addAll(kept);
        return true;
    }
}
