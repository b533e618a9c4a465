/*
 * Visitor pass over a statement tree that goes down both sides of binary nodes and resolves the
 * columns of each query node with a ColumnResolveVisitor. Any query without a table is then given
 * SYSIBM.SYSDUMMY1 under defaultCatalog. The three names are public, static and mutable, so
 * changing them affects every later visit.
 */
package DraleNix;

import java.util.List;

final class DummyTableAnalyzer
  extends BaseVisitor
{
  public static String DUMMY_TABLE_NAME = "SYSDUMMY1";
  public static String DUMMY_SCHEMA_NAME = "SYSIBM";
  
  public static String defaultCatalog = null;
  

  public DummyTableAnalyzer(BaseVisitor parent, List<Exception> errors)
  {
    super(parent, errors);
  }
  
  @Override
  public void visit(ConnectionRequest node, VisitorContext context) throws Exception {
    if (!(node instanceof Node)) {
      return;
    }
    

    if ((node instanceof BinaryNode)) {
      BinaryNode inner = (BinaryNode)node;
      
      visit(inner.getLeft(), context);
      visit(inner.getRight(), context);
      

      return;
    }
    
    // Any Node that is not a BinaryNode is cast to QueryNode here.
    QueryNode inner = (QueryNode)node;
    
    inner.accept(new ColumnResolveVisitor(this, this.errors, context));
    
    if (inner.getQuery() != null) {
      return;
    }
    
    // a query without a table reads from the dummy table
    inner.setTable(new SqlQuery(defaultCatalog, DUMMY_SCHEMA_NAME, DUMMY_TABLE_NAME));
  }
}
