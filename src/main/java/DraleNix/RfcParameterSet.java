package DraleNix;

public final class RfcParameterSet
{
  private ObjectList<RfcTableParam> importParams = new ObjectList<RfcTableParam>();
  
  private ObjectList<Condition> tableParams = new ObjectList<Condition>();
  
  private RfcConnection connection;
  
  public RfcParameterSet(Condition[] conditions, RfcTableParam[] params, RfcConnection connection) {
    for (RfcTableParam rfcTableParam : params)
      this.importParams.add(rfcTableParam); 
    for (Condition condition : conditions)
      this.tableParams.add(condition); 
    this.connection = connection;
  }
  
  public ObjectList<RfcTableParam> getImportParams() {
    return this.importParams;
  }
  
  public ObjectList<Condition> getTableParams() {
    return this.tableParams;
  }
  
  public RfcConnection getConnection() {
    return this.connection;
  }
}
