/*
 * Bundles filter conditions, table parameters and a connection. The constructor copies both arrays
 * into lists in their given order, and the getters return those same lists, so changes made
 * through one getter are seen by every later caller.
 */
package DraleNix;

public final class RfcParameterSet
{
  private ObjectList<RfcTableParam> importParams = new ObjectList<RfcTableParam>();
  
  private ObjectList<Condition> conditions = new ObjectList<Condition>();
  
  private SapRfcConnection connection;
  
  /**
   * A null array for either argument throws NullPointerException in its for-each loop.
   */
  public RfcParameterSet(Condition[] conditions, RfcTableParam[] params, SapRfcConnection connection) {
    for (RfcTableParam rfcTableParam : params)
      this.importParams.add(rfcTableParam); 
    for (Condition condition : conditions)
      this.conditions.add(condition); 
    this.connection = connection;
  }
  
  public ObjectList<RfcTableParam> getImportParams() {
    return this.importParams;
  }
  
  public ObjectList<Condition> getConditions() {
    return this.conditions;
  }
  
  public SapRfcConnection getConnection() {
    return this.connection;
  }
}
