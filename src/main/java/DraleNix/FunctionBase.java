package DraleNix;

public abstract class FunctionBase extends ScalarFunction {
    protected FunctionBase(String name, int type, int minArgs, int maxArgs) {
        super(name, type, minArgs, maxArgs);
    }
}
