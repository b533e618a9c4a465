package DraleNix;

public class IntValue extends Value {
    public IntValue(Integer value, int type) {
        super(value, type);
    }

    public int intValue() {
        return (Integer) getObject();
    }
}
