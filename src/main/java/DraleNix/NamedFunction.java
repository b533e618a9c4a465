/*
 * A ConnectionRequest that carries a name. It is built either directly or by reading tokens from
 * an ExpressionParser. clone creates an empty instance and copies both the base state and the name
 * through copyFrom.
 */
package DraleNix;

public class NamedFunction extends ConnectionRequest {
	private String name;

	public NamedFunction(String name, ExpressionTag subExpression) {
		super(subExpression);
		this.name = name;
	}

	public NamedFunction(ExpressionParser parser, ExpressionTag tag) throws Exception {
		super(tag);

		parser.nextToken(); // skip the token before the name

		// The token after the skipped one becomes the name. parseBody then reads the rest from the
		// same parser position.
		name = parser.nextToken().text;
		ParserSupport.parseBody(this, parser);
	}
	
	private NamedFunction(ExpressionTag tag) {
		super(tag);
	}
	

	@Override
	public void accept(ExpressionVisitor visitor) throws Exception {

	}

	public String getName() {
		return name;
	}
	
	@Override
	public Object clone() {
		NamedFunction clone = new NamedFunction(null);
		clone.copyFrom(this);
		return clone;
	}
	
	@Override
	protected void copyFrom(ConnectionRequest req) {
		super.copyFrom(req);
		// The cast requires req to be a NamedFunction; any other ConnectionRequest throws
		// ClassCastException here.
		this.name = ((NamedFunction)req).name;
	}
}
