package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** A function column of a result: evaluates its argument handlers for each row and computes its value from them. */
public abstract class BaseFunction implements Scope {
    protected final Locator locator;
    protected final String name;
    private final Scope parentScope;
    private final List<ExprHandler> children = new ArrayList<ExprHandler>();
    private Object state;

    protected BaseFunction(Locator locator, String name, Scope scope) {
        this.locator = locator;
        this.name = name;
        this.parentScope = scope;
    }

    @Override
    public Scope getParentScope() {
        return parentScope;
    }

    protected void bindChildren(ExprHandler first, ExprHandler second) {
        children.clear();
        for (ExprHandler h : new ExprHandler[] { first, second }) {
            if (h != null) {
                children.add(h);
            }
        }
    }

    protected abstract FieldMetadata buildMetadata(Row row) throws Exception;

    protected abstract Value combine(List<Value> values, Object param) throws Exception;

    protected abstract Value evaluate(List<Value> values) throws Exception;

    /** The value for a row: the children see the row first, then their values are evaluated. */
    public Value getValue(Row row) throws Exception {
        List<Value> values = new ArrayList<Value>();
        for (ExprHandler h : children) {
            if (h instanceof RowSourceBase) {
                ((RowSourceBase) h).fetchRow(row);
            }
            values.add(h.evaluate(row));
        }
        setRowNumber(row.getRowIndex());
        return evaluate(values);
    }

    /** Merges the partial values of several passes into the function's state. */
    public Value aggregate(List<Value> partials, Object param) throws Exception {
        Value v = combine(partials, param);
        state = v;
        return v;
    }

    public Object getState() {
        return state;
    }

    public void setRowNumber(int rowNumber) {
    }

    public int getRowNumber() {
        return -1;
    }

    public String getColumnName() {
        return locator != null && locator.getAlias() != null ? locator.getAlias() : name;
    }

    /** The label of the column. */
    public String getLabel() {
        return locator != null && locator.getName() != null ? locator.getName() : name;
    }
}
