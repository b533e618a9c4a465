package DraleNix;

public abstract class SqlFunction extends ScalarFunction {
    protected SqlFunction(String name, int type, int minArgs, int maxArgs) {
        super(name, type, minArgs, maxArgs);
    }
}
