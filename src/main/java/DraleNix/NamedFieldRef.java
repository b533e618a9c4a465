package DraleNix;

/**
 * Represents a reference to a named field (column).
 */
public class NamedFieldRef extends ColumnReference implements Visitable
{
  protected final SqlQuery table;
  private final Expression inner;
  private final boolean isAliased;

  /**
   * Constructor which uses field name as an alias for the field.
   */
  public NamedFieldRef( String fieldName )
  {
    // These constructors use the field name as the alias but record isAliased as false. The
    // explicit-alias constructors set it to true.
    this( null, fieldName, fieldName, null, false );
  }

  /**
   * Constructor with an explicit alias for the field.
   */
  public NamedFieldRef( String fieldName, String alias )
  {
    this( null, fieldName, alias, null, true );
  }

  /**
   * Constructor with an inner expression; the field name is used as alias.
   */
  public NamedFieldRef( String fieldName, Expression in )
  {
    this( null, fieldName, fieldName, in, false );
  }

  /**
   * Constructor with an explicit alias and an inner expression.
   */
  public NamedFieldRef( String fieldName, String alias, Expression in )
  {
    this( null, fieldName, alias, in, true );
  }

  /**
   * Constructor which uses field name as an alias for the field.
   */
  public NamedFieldRef( SqlQuery table, String fieldName )
  {
    this( table, fieldName, fieldName, null, false );
  }

  /**
   * Constructor with an explicit alias for the field.
   */
  public NamedFieldRef( SqlQuery table, String fieldName, String alias )
  {
    this( table, fieldName, alias, null, true );
  }

  /**
   * Constructor with an inner expression; the field name is used as alias.
   */
  public NamedFieldRef( SqlQuery table, String fieldName, Expression in )
  {
    this( table, fieldName, fieldName, in, false );
  }

  /**
   * Constructor with an explicit alias and an inner expression.
   */
  public NamedFieldRef( SqlQuery table, String fieldName, String alias, Expression in )
  {
    this( table, fieldName, alias, in, true );
  }

  /**
   * Constructor setting all values.
   */
  public NamedFieldRef( SqlQuery table, String fieldName, String alias, Expression in, boolean isAliased )
  {
    super( fieldName, alias );

    this.table = table;
    inner = in;
    this.isAliased = isAliased;
  }

  /**
   *
   * Attempts to use the inner expression to resolve a column name. If there
   * is no column name in the inner expression, null is returned.
   *
   * @return The name of the column.
   */
  public String getResolvedName()
  {
    // The Constant cast below is only reached when hasConstantInner is true.
    if ( !hasConstantInner() )
      return null;

    return(((Constant)inner).getColumnName());
  }

  /**
   * Returns whether an alias was given.
   *
   * @return True if aliased.
   */
  @Override
  public boolean isAliased()
  {
    return isAliased;
  }

  /**
   * Return this columns inner expression
   *
   * @return The inner expression
   */
  @Override
  public Expression getInner()
  {
    return inner;
  }

  /**
   * Returns whether the inner expression is a Constant.
   *
   * @return True for a Constant inner expression.
   */
  @Override
  public boolean hasConstantInner()
  {
    return ExpressionUtil.isConstant( inner );
  }

  /**
   * @return Always false.
   */
  @Override
  public boolean isComputed()
  {
    return false;
  }

  /**
   * @return An empty type info.
   */
  @Override
  public TypeInfo getTypeInfo()
  {
    return TypeInfo.empty();
  }

  /**
   * Returns true if the given name equals this field's name, ignoring case.
   * Otherwise false.
   */
  @Override
  public boolean matches( String fieldName )
  {
    // A null or empty name never matches.
    if ( !OsUtils.isEmpty( fieldName ) )
      return fieldName.equalsIgnoreCase( getName() );
    return false;
  }

  /**
   * Returns whether the inner expression's node is of the NULL type.
   *
   * @return true if it is, false otherwise or on error.
   */
  @Override
  public boolean isValid()
  {
    try {
      Expression in = getInner();

      if ( in == null )
        return false;

      // Only a NULL-type node counts as valid. A missing inner expression or any exception gives
      // false.
      return( in.getNode().getType() == NodeType.NULL );
    }
    catch( Exception ex ) {
      return false;
    }
  }

  /**
   * Clones a named expression.  The actual expression is not cloned.
   * A new NamedFieldRef is returned.
   *
   * @return a NamedFieldRef clone
   */
  @Override
  public Object clone()
  {
    // The new reference shares the same table and inner expression objects.
    NamedFieldRef c = new NamedFieldRef( table, getName(), getAlias(),
      inner, isAliased );
    c.copyFrom( this );
    return c;
  }

  /**
   * Returns the table this column is from.
   *
   * @return The table this column is from.
   */
  @Override
  public SqlQuery getTable()
  {
    return table;
  }
}
