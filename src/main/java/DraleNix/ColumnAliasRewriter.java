package DraleNix;

/** For a source that does not resolve column aliases: the source is asked for the columns, the aliases are applied on the client. */
public class ColumnAliasRewriter {
    private final Binding binding;
    private final boolean sourceResolvesAliases;

    public ColumnAliasRewriter(Binding binding, boolean sourceResolvesAliases) {
        this.binding = binding;
        this.sourceResolvesAliases = sourceResolvesAliases;
    }

    public boolean apply(Binding target) {
        if (sourceResolvesAliases || target.getQuery() == null) {
            return false;
        }
        ObjectList<ColumnReference> columns = target.getQuery().getColumns();
        boolean changed = false;
        for (int i = 0; i < columns.size(); i++) {
            ColumnReference c = columns.get(i);
            if (c.getAlias() != null && c.getClass() == TableNode.class) {
                columns.set(i, new TableNode(c.getName(), ((TableNode) c).getTable()));
                changed = true;
            }
        }
        return changed;
    }
}
