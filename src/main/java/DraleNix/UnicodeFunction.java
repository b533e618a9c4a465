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
        super("UNICODE", 4, 1, 1);
    }

    /**
     * Executes the function.
     */
    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception
    {
        checkArguments(args);
        return (isNull(args[0]))?
                    (Object) 0:
                    ((int) converter.asString(args[0], (String) null).charAt(0));
    }
}
