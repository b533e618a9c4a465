package DraleNix;

import java.sql.Types;

/**
 * A function for creating a row number value for the row version of a result set.
 */
public class RowNumberFunction extends SqlFunction {

    public static final String ROW_NUMBER_NAME = "_ROW_NUMBER_";

    /**
     * Constructor.
     */
    public RowNumberFunction() {
        super(ROW_NUMBER_NAME, Types.INTEGER, 0, 1);
    }

    /**
     * Always returns -1 as the row number.
     */
    @Override
    public Object evaluate(EvaluationContext context, Object[] values) throws Exception {
        // The arguments are ignored, and -1 is returned for every row.
        return -1;
    }

    /**
     * This is not a deterministic function.
     */
    @Override
    public boolean isDeterministic() {
        return false;
    }
}
