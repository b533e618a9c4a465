package DraleNix;

/** A function call without an alias that the registry resolves keeps its result under the call's name. */
public class AliasRewriter {
    private final Registry registry;
    private final Binding binding;

    public AliasRewriter(Registry registry, Binding binding) {
        this.registry = registry;
        this.binding = binding;
    }

    public boolean apply(Binding target) throws Exception {
        if (registry == null || target.getQuery() == null) {
            return false;
        }
        ObjectList<ColumnReference> columns = target.getQuery().getColumns();
        boolean changed = false;
        for (int i = 0; i < columns.size(); i++) {
            ColumnReference c = columns.get(i);
            if (c instanceof Locator && c.getAlias() == null) {
                RegistryEntry entity = registry.lookup((Locator) c);
                if (entity != null && entity.isResolved() && entity.isEnabled()) {
                    columns.set(i, new Locator(c.getName(), c.getName(), ((Locator) c).getChildren()));
                    changed = true;
                }
            }
        }
        return changed;
    }
}
