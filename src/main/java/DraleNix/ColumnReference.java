/*
 * Abstract base for a column reference inside an expression tree, holding a fixed name and alias
 * plus replaceable metadata. Subclasses supply name matching and may override getTable, getInner
 * and getParent, which return null here; getTableName, getQualifiedName and getInnerValue build on
 * those hooks, so overriding a hook changes those results too.
 */
package DraleNix;

public abstract class ColumnReference
  extends Expression
  implements Visitable {
  
  private final String name;
  private final String alias;
  
  private Metadata meta;
  
  protected ColumnReference(String name, 
      String alias) {
    this.name = name;
    this.alias = alias;
  }
  
  public String getName() {
    return name;
  }
  
  public String getAlias() {
    return alias;
  }
  
  /**
   * Returns null here, so getTableName and the schema prefix in getQualifiedName are only filled
   * in by subclasses that override it.
   */
  public SqlQuery getTable() {
    return null;
  }
  
  public String getTableName() {
    SqlQuery table = getTable();
    String result = null;
    if (table != null) {
      result = table.getName();
    }
    return result;
  }
  
  /**
   * Returns the name of the reference, or its alias when it has
   * no name, prefixed with the schema of its table if there is one.
   */
  public String getQualifiedName() {
    StringBuffer sb = new StringBuffer();
    SqlQuery table = getTable();
    if (table != null) {
      sb.append(table.getSchema());
    }
    
    // The dot follows only a non-empty prefix, so with no table the result is just the bare name
    // or alias.
    if (sb.length() > 0) {
      sb.append(".");
    }
    
    if (getName() != null) {
      sb.append(getName());
    }
    else if (getAlias() != null) {
      sb.append(getAlias());
    }
    
    return sb.toString();
  }
  
  public abstract boolean matches(String name);
  
  public String getColumn() {
    return getName();
  }
  
  public String getReferencedColumn() {
    // Null when no metadata has been set through setMeta.
    return meta == null ? null : meta.getReferencedColumn();
  }
  
  @Override
  public boolean isConstant() {
    return false;
  }
  
  @Override
  public SyntaxNode getNode() {
    return () -> NodeType.COLUMN;
  }
  
  public Expression getInner() {
    return null;
  }
  
  public boolean hasConstantInner() {
    return false;
  }
  
  public boolean isValid() {
    return true;
  }
  
  public ValueHolder getInnerValue()
    throws Exception {
    Expression inner = getInner();
    if (inner != null) {
      return inner.toValueHolder();
    }
    else {
      return ((ValueHolder.empty()));
    }
  }
  
  public Expression getParent() {
    return null;
  }
  
  public boolean isAliased() {
    boolean aliased = false;
    // Aliased only when both name and alias are set and differ: name "ID" with alias "ID", or with
    // no alias, counts as not aliased.
    if ((getName() != null) && (getAlias() != null)) {
      if (getName().equals(getAlias())) {
        aliased = false;
      }
      else {
        aliased = true;
      }
    }
    return aliased;
  }
  
  /**
   * Returns the metadata for the reference
   * if any.
   */
  public Metadata getMeta() {
    return meta;
  }
  
  /**
   * Can be used to set metadata for the reference.
   */
  public void setMeta(Metadata value) {
    meta = value;
  }
  
  @Override
  public void accept(ExpressionVisitor visitor)
    throws Exception {
    visitor.visit(this);
  }
  
  @Override
  protected void copyFrom(Expression source) {
    // Only the metadata is copied; the cast throws ClassCastException if the source is not a
    // ColumnReference.
    ColumnReference ref = (ColumnReference)source;
    this.meta = ref.meta;
  }
}
