/*
 * Callback interface with a single visit method that takes an ApiContext.
 */
package DraleNix;

public interface StatementVisitor {
	void visit(ApiContext apicontext) throws ApiException;
}
