package DraleNix;

public class TableConstraint {
    public final String kind;
    public final ObjectList columns;
    public final String expression;

    public TableConstraint(String kind, ObjectList columns, String expression) {
        this.kind = kind;
        this.columns = columns;
        this.expression = expression;
    }
}
