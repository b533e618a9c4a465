package DraleNix;

public abstract class Expression implements SqlElement
{

	public abstract boolean isConstant();

	public abstract SyntaxNode getNode();

	@Override
	public abstract Object clone();

	protected abstract void assignFrom(Expression abstractexpression);
}
