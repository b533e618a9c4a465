package DraleNix;

import java.sql.Types;

/**
 * The GETDATE function; evaluation is delegated to NowFunction.
 */
public class GetDateFunction extends ScalarFunction {
  
	public GetDateFunction() {
		super("GETDATE", Types.TIMESTAMP, 0,0);
	}

  @Override
  public Object evaluate( EvaluationContext ctx, Object[] expr ) throws Exception {
	  // Arguments are checked under the GETDATE name before the call is handed to NowFunction.
	  checkArguments( expr );    
	  return new NowFunction().evaluate(ctx, expr);
  }
}
