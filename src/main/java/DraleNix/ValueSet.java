package DraleNix;

import java.util.LinkedHashSet;
import java.util.Set;

/** The distinct values of one result column, in the order first read. */
public class ValueSet implements SqlValue {
    private final int type;
    private final Set<SqlValue> values = new LinkedHashSet<SqlValue>();

    public ValueSet(int type) {
        this.type = type;
    }

    public void addValue(SqlValue value) {
        values.add(value);
    }

    public int size() {
        return values.size();
    }

    public Set<SqlValue> keySet() {
        return values;
    }

    @Override
    public boolean isNull() {
        return values.isEmpty();
    }

    @Override
    public Object getValue() {
        return values;
    }
}
