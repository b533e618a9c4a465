package DraleNix;

/** A computed value with its SQL type (java.sql.Types). */
public class Value {
    private final Object object;
    private final int type;

    public Value(Object object, int type) {
        this.object = object;
        this.type = type;
    }

    public Object getObject() {
        return object;
    }
}
