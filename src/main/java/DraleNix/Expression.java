/*
 * Base for SQL expression elements: subclasses supply constancy, the syntax node and copying,
 * while value, type info and the computed flag default to empty or false.
 */
package DraleNix;

public abstract class Expression implements SqlElement
{

	public abstract boolean isConstant();

	public abstract SyntaxNode getNode();

	@Override
	public abstract Object clone();

	protected abstract void copyFrom(Expression source);

	public ValueHolder toValueHolder() throws Exception { return ValueHolder.empty(); }

	public boolean isComputed() { return false; }

	public TypeInfo getTypeInfo() { return TypeInfo.empty(); }
}
