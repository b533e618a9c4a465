/*
 * SQL REVERSE function. It checks its arguments, returns null for a null input, and otherwise
 * returns the argument as a reversed string.
 */
package DraleNix;

import java.sql.Types;

public class ReverseFunction extends FunctionBase {

    public ReverseFunction() {
        
        super("REVERSE", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object args[])
        throws Exception {
        checkArguments(args);
        if(isNull(args[0])) {
            return null;
        }
        // The argument goes through the inherited converter first; 'abc' becomes 'cba'.
        StringBuffer buffer = new StringBuffer(converter.asString(args[0], (String) null));
        buffer = buffer.reverse();
        return buffer.toString();
    }
}
