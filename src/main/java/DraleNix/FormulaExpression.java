package DraleNix;

/** A node of a spreadsheet-style formula, evaluated against the values of one row. */
abstract class FormulaExpression {
    public static final int OPTION_BOOLEANS = 1;
    protected final int options;

    protected FormulaExpression(int options) {
        this.options = options;
    }

    protected abstract Object evaluate(String[] values) throws EvalException;

    public abstract int getArity();

    protected boolean acceptsBooleans() {
        return (options & OPTION_BOOLEANS) != 0;
    }

    protected boolean isNumber(Object o) {
        if (o instanceof Number) {
            return true;
        }
        if (!(o instanceof String)) {
            return false;
        }
        try {
            Double.parseDouble(((String) o).trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    protected double toNumber(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(((String) o).trim());
    }
}
