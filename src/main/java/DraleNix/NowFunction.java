package DraleNix;

import java.sql.Timestamp;
import java.sql.Types;

public class NowFunction extends ScalarFunction {
    public NowFunction() {
        super("NOW", Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        checkArguments(args);
        return new Timestamp(System.currentTimeMillis());
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }
}
