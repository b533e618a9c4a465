package DraleNix;

/** Base of the SQL scalar functions: name, JDBC result type and the allowed argument count. */
public abstract class ScalarFunction {
    protected final String name;
    protected final int type;
    protected final int minArgs;
    protected final int maxArgs;
    protected TypeConverter converter = new TypeConverter();

    protected ScalarFunction(String name, int type, int minArgs, int maxArgs) {
        this.name = name;
        this.type = type;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

    public boolean isDeterministic() {
        return true;
    }

    protected void checkArguments(Object[] args) throws ApiException {
        int n = args == null ? 0 : args.length;
        if (n < minArgs || n > maxArgs) {
            throw MessageBundle.formatException(name, "The function {0} takes {1} to {2} arguments, but {3} were given.", name, minArgs, maxArgs, n);
        }
    }

    protected boolean isNull(Object value) {
        return value == null;
    }
}
