package DraleNix;

import java.util.Hashtable;
import java.util.List;

/** The push-down decision for a query and the reasons for it, by clause. */
public interface PushdownResult {
    PushdownLevel getState();

    ParsedQuery getTree();

    List<Object> getItems();

    Hashtable<Object, Object> getExtras();

    Hashtable<ConditionKind, List<Object>> getConditions();
}
