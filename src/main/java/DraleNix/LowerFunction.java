/*
 * A one-argument LOWER function declared as VARCHAR: a null argument returns null, and any other
 * value is converted to a string and lower-cased.
 */
package DraleNix;

import java.sql.Types;

public class LowerFunction extends ScalarFunction {

    public LowerFunction() {
        super("LOWER", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext adapter, Object[] parameters) throws Exception {
        checkArguments(parameters);
        if (isNull(parameters[0])) {
            return null;
        }
        return converter.asString(parameters[0], "").toLowerCase();
    }
}
