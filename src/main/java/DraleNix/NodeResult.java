package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** What of a SELECT goes to the source: the columns and the top-level AND conditions it accepts, and the rest. */
public class NodeResult {
    public final List<ColumnReference> pushedColumns = new ArrayList<ColumnReference>();
    public final List<ColumnReference> clientColumns = new ArrayList<ColumnReference>();
    public final List<Condition> pushedConditions = new ArrayList<Condition>();
    public final List<Condition> clientConditions = new ArrayList<Condition>();

    /** Whether the source can do all of it. */
    public boolean isComplete() {
        return clientColumns.isEmpty() && clientConditions.isEmpty();
    }
}
