/*
 * Supplies fixed type names, "TABLE" for tables and "VIEW" for views. The owning ConnectionHost is
 * only stored and returned, and these lookups do not use it.
 */
package DraleNix;

public class TableTypeProvider implements TableTypeSupplier, ConnectionHostAware
{
  private ConnectionHost owner;
  
  /**
   * Constructor.
   */
  public TableTypeProvider()
  {
  }

  @Override
  public void setOwner(ConnectionHost connector)
  {
    this.owner = connector;
  }

  @Override
  public ConnectionHost getOwner()
  {
    return this.owner;
  }
  
  /**
   * Returns the table types.
   */
  @Override
  public String[] getTableTypes()
  {
    return new String[] { "TABLE" };
  }

  /**
   * Returns the view types.
   */
  @Override
  public String[] getViewTypes()
  {
    return new String[] { "VIEW" };
  }
}
