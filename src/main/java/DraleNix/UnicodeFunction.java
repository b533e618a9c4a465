package DraleNix;

/**
 * The UNICODE function returns the integer representation of the
 * leftmost character of the string passed as an argument, or 0 if
 * the argument is null.
 *
 *     An example would be UNICODE('A'), which would return 65.
 *
 *
 */
public class UnicodeFunction extends SqlFunction
{
    /**
     * Constructs this function object.
     */
    public UnicodeFunction()
    {
        // Exactly one argument; the result is typed INTEGER.
        super("UNICODE", java.sql.Types.INTEGER, 1, 1);
    }

    /**
     * Executes the function.
     */
    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception
    {
        checkArguments(args);
        String value = (isNull(args[0]))? "" : converter.asString(args[0], null);
        // Null and empty strings both give 0; otherwise the first UTF-16 code unit, so a
        // supplementary character yields its high surrogate.
        return (value.isEmpty())?
                    (Object) 0:
                    ((int) value.charAt(0));
    }
}
