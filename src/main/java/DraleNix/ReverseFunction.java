package DraleNix;

public class ReverseFunction extends FunctionBase {

    public ReverseFunction() {
        
        super("REVERSE", 12, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object avalue[])
        throws Exception {
        checkArguments(avalue);
        if(isNull(avalue[0])) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(converter.asString(avalue[0], (String) null));
        buffer = buffer.reverse();
        return buffer.toString();
    }
}
