/*
 * Expression column named _ROW_NUMBER_ whose value comes from a RowNumberSource child. At
 * evaluation time that child reads the current row index from the row context. combine and
 * evaluate both return the first value unchanged, and the metadata describes the column as
 * java.sql.Types.INTEGER.
 */
package DraleNix;

import java.sql.Types;
import java.util.List;

class RowNumberColumn extends BaseFunction
{
  /**
   * Holds Integer.MAX_VALUE until setRowNumber stores a value.
   */
  private int rowNumber = Integer.MAX_VALUE;
  
  public RowNumberColumn(Locator locator, Scope scope)
  {
    super(locator, "_ROW_NUMBER_", scope);
    
    // The first child is null and the second is the row-number source, with this column passed as
    // its scope.
    bindChildren((ExprHandler)null, (ExprHandler)new RowNumberSource(this));
  }
  
  @Override
  protected FieldMetadata buildMetadata(Row row) throws Exception
  {
    return new ColumnMetaRecord(-1, "", "", "", "", getColumnName(), getLabel(), Types.INTEGER, 0, 11, 0, 0, false, false, false, true, true, false, false, null, null, null);
  }
  

  @Override
  protected Value combine(List<Value> values, Object param)
    throws Exception
  {
    return values.get(0);
  }
  

  @Override
  protected Value evaluate(List<Value> exprs)
    throws Exception
  {
    return exprs.get(0);
  }
  
  @Override
  public void setRowNumber(int rowNum) {
    // The number is stored only while getState() is null; once state exists, later calls are
    // ignored and the earlier number stays.
    if (getState() == null) {
      this.rowNumber = rowNum;
    }
  }
  
  @Override
  public int getRowNumber()
  {
    return this.rowNumber;
  }
  
  public class RowNumberSource
    extends RowSourceBase
  {
    public RowNumberSource(Scope scope)
    {
      // The NULL literal is not read by evaluate below, which uses the row index instead.
      super(new LiteralNode(LiteralType.NULL, null), scope, null);
    }
    
    private RowNumberSource(RowNumberSource source)
      throws Exception
    {
      super(source);
    }
    
    @Override
    public void fetchRow(Row row) throws Exception
    {
      super.fetchRow(row);
    }
    
    @Override
    public Value evaluate(RowContext rctx) throws Exception
    {
      // The value is taken from the row context each time, so a context at row index 3 yields
      // IntValue 3 of type INTEGER.
      return new IntValue(Integer.valueOf(rctx.getRowIndex()), Types.INTEGER);
    }
    
    @Override
    protected RowSourceBase copy() throws Exception
    {
      return new RowNumberSource(this);
    }
  }
}
