package DraleNix;

public class LiteralValue extends Constant {
    public LiteralValue(Object value) {
        super(value);
    }
}
