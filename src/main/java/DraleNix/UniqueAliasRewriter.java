package DraleNix;

import java.util.HashSet;
import java.util.Set;

/** Gives each select-list column an output name of its own: a repeated name gets a number appended. */
public class UniqueAliasRewriter {
    private final ObjectList<ColumnReference> columns;

    public UniqueAliasRewriter(ObjectList<ColumnReference> columns) {
        this.columns = columns;
    }

    public boolean apply(Binding binding) {
        Set<String> names = new HashSet<String>();
        boolean changed = false;
        for (int i = 0; i < columns.size(); i++) {
            ColumnReference c = columns.get(i);
            String name = c.getAlias() != null ? c.getAlias() : c.getName();
            if (name == null || c instanceof WildcardColumn) {
                continue;
            }
            if (!names.add(name.toLowerCase()) && c instanceof TableNode) {
                int n = 1;
                while (names.contains((name + n).toLowerCase())) {
                    n++;
                }
                names.add((name + n).toLowerCase());
                columns.set(i, new TableNode(c.getName(), ((TableNode) c).getTable(), name + n));
                changed = true;
            }
        }
        return changed;
    }
}
