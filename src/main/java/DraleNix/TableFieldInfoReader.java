/*
 * Produces one result row per field of a table, with name, type, size, description, reference and
 * initial value. describeColumns runs DDIF_FIELDINFO_GET and passes itself as the ReadHandler
 * whose fetchNext receives the output records. fetchNext fills one ColumnInfo per field row in
 * columns, tracking the current row in rowIndex. Unless labels are used, the DD05Q table is then
 * read to map fields to referenced check-table columns. Each collected column is emitted with
 * properties derived from its lengths and type codes. A ReplicateDateTimeColumn pseudo-column may
 * follow if TCDOB has the table.
 */
package DraleNix;

import java.util.Hashtable;
import java.util.Vector;

public class TableFieldInfoReader
  extends DbHelper
  implements ReadHandler
{
  private Vector columns = new Vector();
  /**
   * Row number of the field being filled; fetchNext moves it when a record carries a different
   * Row.
   */
  private int rowIndex = 0;
  private boolean useSimpleNames = false;
  private boolean useLabels = false;
  




  public void describeColumns(ApiContext context)
    throws ApiException
  {
    init(context);
    


    this.hostName = this.connection.getHostName();
    this.clientId = this.connection.getClientId();
    this.useLabels = this.connection.getBooleanProperty("UseLabels", this.useSimpleNames);
    
    this.useSimpleNames = this.connection.getBooleanProperty("UseSimpleNames", this.useSimpleNames);
    
    String tableName = context.getString("tablename");
    if (this.useLabels) {
      // With labels on, the table name given is a label, so it is first mapped back to the
      // internal table name.
      tableName = MetadataResolver.resolve(context, tableName, true).getProperty("other:internaltablename");
    }
    // quotes are doubled so the name stays a literal inside the query conditions
    String escapedTableName = tableName == null ? null : tableName.replace("'", "''");
    

    this.logger.put("param:tabname", tableName);
    this.logger.put("Function", "DDIF_FIELDINFO_GET");
    
    // Reset so a second call does not add to the fields of an earlier table.
    this.columns = new Vector();
    ((ProcedureParser)context).execute(new PushFunction(), this.logger, this);
    
    // Any ReadTableFunction other than an empty one or RFC_READ_TABLE sets useUTF16, which makes
    // lengths and padding below use OUTPUTLEN instead of LENG or INTLEN.
    boolean useUTF16 = !StringUtil.isEmpty(this.connection.getPropertyValue("ReadTableFunction")) && !this.connection.getPropertyValue("ReadTableFunction").equals("RFC_READ_TABLE");
    
    if (useUTF16) {
      this.logger.put("ReadTableFunction", this.connection.getPropertyValue("ReadTableFunction"));
    }
    Hashtable refTablesCache = null;
    
    if (!this.useLabels) {
      refTablesCache = new Hashtable();
      
      if (!StringUtil.isEmpty(this.connection.getPropertyValue("ReadTableFunction"))) {
        this.logger.put("ReadTableFunction", this.connection.getPropertyValue("ReadTableFunction"));
      }
      // foreign keys of the table, used to fill the "References" property
      this.logger.put("Cols", "FORKEY,FIELDNAME,CHECKTABLE,CHECKFIELD");
      this.logger.put("table", "DD05Q");
      this.logger.put("Query", "( FORTABLE <> '*' AND TABNAME = '" + escapedTableName + "' )");
      
      OutputSink[] recs = context.read(new SapTableReader(), this.logger);
      for (int i = 0; i < recs.length; i++) {
        String forKey = recs[i].getField("FORKEY").trim();
        String fieldName = recs[i].getField("FIELDNAME").trim();
        
        // Only rows whose foreign-key field equals the field name are kept. For example, FIELDNAME
        // F1 with FORKEY F1, CHECKTABLE T2 and CHECKFIELD K maps F1 to [T2].[K].
        if (forKey.equals(fieldName)) {
          String checkTableName = recs[i].getField("CHECKTABLE").trim();
          String checkTableFieldName = recs[i].getField("CHECKFIELD").trim();
          
          try
          {
            // A reference is recorded only when the check table returns exactly one descriptor; a
            // failed lookup leaves the field without a reference.
            TableDescriptor[] foreignColumns = this.connection.getTableInfo(this.connection.getHostName(), this.connection.getClientId(), checkTableName);
            
            if ((foreignColumns != null) && (foreignColumns.length == 1)) {
              refTablesCache.put(fieldName, "[" + checkTableName + "].[" + checkTableFieldName + "]");
            }
          }
          catch (Exception e) {}
        }
      }
    }
    




    for (int i = 0; i < this.columns.size(); i++) {
      DbHelper.ColumnInfo column = (DbHelper.ColumnInfo)this.columns.elementAt(i);
      
      // Starts from INTLEN. Under useUTF16 every type except s and b uses OUTPUTLEN instead;
      // otherwise C, N and P use LENG. A C field with INTLEN 20 and LENG 10 therefore reports
      // ColumnSize 10 without useUTF16.
      int length = column.size;
      
      if ((useUTF16) && (!column.typeCode.equals("s")) && (!column.typeCode.equals("b"))) {
        length = column.minScale;
      }
      else if ((column.typeCode.equals("C")) || (column.typeCode.equals("N")) || (column.typeCode.equals("P")))
      {
        length = column.scale;
      }
      





      String initialValue = "";
      
      // nullable holds the KEYFLAG, so initial values are built only for non-key fields; key
      // fields keep an empty string.
      if (!column.nullable)
      {

        if ((column.typeName.equals("QUAN")) || (column.typeName.equals("DEC")) || (column.typeName.equals("D34D")) || (column.typeName.equals("D34R")) || (column.typeName.equals("D34S")) || (column.typeName.equals("D16D")) || (column.typeName.equals("D16R")) || (column.typeName.equals("D16S")))
        {
          initialValue = "0";
          
          // The result is 0 followed by a point and one 0 per decimal digit, so getDigits() 3
          // gives 0.000 and 0 digits give just 0.
          for (int k = 0; k < column.getDigits(); k++) {
            if (k == 0)
              initialValue = initialValue + ".";
            initialValue = initialValue + "0";
          }
        }
        else if (column.getJavaType().equals("int")) {
          initialValue = initialValue + "0";
        }
        else {
          if (column.typeName.equals("TIMS")) {
            initialValue = "000000";
          }
          else if (column.typeName.equals("DATS")) {
            initialValue = "00000000";
          }
          else if ((column.typeCode.equals("N")) || (column.typeCode.equals("P")) || (column.typeCode.equals("N")) || (column.typeCode.equals("X")) || (column.typeCode.equals("D")) || (column.typeCode.equals("T")))
          {
            // These types are filled with zeros, and C below with spaces, to LENG characters, or
            // to OUTPUTLEN under useUTF16; a C field with LENG 4 gets four spaces.
            int dataSize = column.scale;
            if (useUTF16) {
              dataSize = column.minScale;
            }
            for (int k = 0; k < dataSize; k++) {
              initialValue = initialValue + "0";
            }
          }
          else if (column.typeCode.equals("C")) {
            int dataSize = column.scale;
            if (useUTF16) {
              dataSize = column.minScale;
            }
            for (int k = 0; k < dataSize; k++) {
              initialValue = initialValue + " ";
            }
          }
          else if (column.typeCode.equals("F")) {
            initialValue = "0.000000000E+00";
          }
        }
      }
      String dataTypeName = column.getJavaType();
      // ColumnName uses catalog, the generated name (stripped field name or unique label); the raw
      // field name stays in schema.
      context.setProperty("ColumnName", this.useSimpleNames ? StringUtil.toSimpleName(column.catalog) : column.catalog);
      context.setProperty("DataTypeName", dataTypeName);
      
      // IsKey reports the KEYFLAG kept in nullable.
      context.setProperty("IsKey", "" + column.nullable);
      if (dataTypeName.equals("string")) {
        context.setProperty("ColumnSize", "" + length);
      }
      context.setProperty("Description", column.remarks);
      
      if (("decimal".equals(dataTypeName)) || ("int".equals(dataTypeName)) || ("double".equals(dataTypeName)))
      {

        context.setProperty("NumericScale", "" + column.getDigits());
        // NumericPrecision is LENG and NumericScale the decimal digit count.
        context.setProperty("NumericPrecision", "" + column.scale);
      }
      
      // This replaces the Description set above: an empty field text falls back to the column
      // name, and otherwise the text is cleaned.
      context.setProperty("Description", column.remarks.equals("") ? column.catalog : StringUtil.cleanText(column.remarks));
      
      context.setProperty("other:internalname", column.schema);
      
      // Looked up by raw field name, the same key used when the cache was filled; with labels on
      // the cache is null and no reference is set.
      if ((refTablesCache != null) && (refTablesCache.containsKey(column.schema))) {
        context.setProperty("References", (String)refTablesCache.get(column.schema));
      }
      

      context.setProperty("other:datatype", column.typeName);
      context.setProperty("other:abaptype", column.typeCode);
      context.setProperty("other:leng", "" + column.scale);
      context.setProperty("other:outputlen", "" + column.minScale);
      context.setProperty("other:initialvalue", initialValue);
      
      context.endRow();
    }
    
    // UseAdvancedReplication defaults to true. If TCDOB returns any row for the table, one
    // pseudo-column row is added after the real fields.
    if (this.connection.getBooleanProperty("UseAdvancedReplication", true))
    {
      this.logger.put("Cols", "TABNAME");
      this.logger.put("Query", "( TABNAME = '" + escapedTableName + "' )");
      this.logger.put("RowCount", "1");
      this.logger.put("Table", "TCDOB");
      OutputSink[] recs = context.read(new SapTableReader(), this.logger);
      
      if (recs.length > 0) {
        context.setProperty("ColumnName", "ReplicateDateTimeColumn");
        context.setProperty("IsPseudoColumn", "true");
        context.setProperty("DataTypeName", "datetime");
        context.endRow();
      }
    }
  }
  
  @Override
  public void fetchNext(OutputSink record) throws ApiException
  {
    // Only records from the DFIES_TAB output table are used; all others are ignored.
    if ((!StringUtil.isEmpty(record.getField("Table"))) && ("DFIES_TAB".equals(record.getField("Table")))) {
      for (int j = 0; j < record.getCount("Name"); j++) {
        // Each Name/Value pair of a record whose Row equals rowIndex sets one attribute of the
        // field at that index.
        if (StringUtil.parseInt(record.getField("Row")) == this.rowIndex) {
          String name = record.getFieldAt("Name", j);
          if ("FIELDNAME".equals(name)) {
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            String fieldName = record.getFieldAt("Value", j);
            String newFieldName = DbHelper.stripNonWordChars(fieldName);
            // schema keeps the raw field name for the internal name and reference lookups; catalog
            // takes the stripped name only if a label has not already set it.
            column.schema = fieldName;
            
            if (StringUtil.isEmpty(column.catalog)) {
              column.catalog = newFieldName;
            }
          }
          else if ((this.useLabels) && ("SCRTEXT_M".equals(name))) {
            // With labels on, a non-empty medium text becomes the column name, made unique across
            // this reader.
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            
            if (!StringUtil.isEmpty(record.getFieldAt("Value", j)))
              column.catalog = makeUniqueName(record.getFieldAt("Value", j));
          }
          else if ("INTLEN".equals(name)) {
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            column.size = StringUtil.parseInt(record.getFieldAt("Value", j));
          }
          else if ("LENG".equals(name)) {
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            column.scale = StringUtil.parseInt(record.getFieldAt("Value", j));
          }
          else if ("OUTPUTLEN".equals(name)) {
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            column.minScale = StringUtil.parseInt(record.getFieldAt("Value", j));
          }
          else if ("INTTYPE".equals(name)) {
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            column.typeCode = record.getFieldAt("Value", j);
          }
          else if ("DATATYPE".equals(name)) {
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            column.typeName = record.getFieldAt("Value", j);
          }
          else if ("FIELDTEXT".equals(name)) {
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            column.remarks = record.getFieldAt("Value", j);
          }
          else if ("DECIMALS".equals(name)) {
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            column.rawSize = record.getFieldAt("Value", j);
          }
          else if ("KEYFLAG".equals(name)) {
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            
            if (record.getFieldAt("Value", j).equals("X")) {
              column.nullable = true;
            } else {
              column.nullable = false;
            }
          }
          else if ("FIELDTEXT".equals(name)) {
            DbHelper.ColumnInfo column = columnAt(this.rowIndex);
            column.remarks = record.getField("Value");
          }
        }
        else {
          // a new field row starts
          this.rowIndex = StringUtil.parseInt(record.getField("Row"));
        }
      }
    }
  }
  
  /**
   * Returns the existing entry or appends one new entry at the end, so indexes must arrive in
   * order from 0 for positions to line up with rows.
   */
  private DbHelper.ColumnInfo columnAt(int index)
  {
    if (this.columns.size() > index) {
      return (DbHelper.ColumnInfo)this.columns.elementAt(index);
    }
    DbHelper.ColumnInfo column = new DbHelper.ColumnInfo();
    this.columns.add(column);
    
    return column;
  }
  
  /**
   * Lower-cased names already handed out by makeUniqueName, mapped to the name as returned.
   */
  private Hashtable<String, String> uniqueNames = new Hashtable<>();
  
  private String hostName = null;
  private String clientId = null;
  
  /**
   * Comparison ignores case: a first Name is kept, a later NAME becomes NAME2, the next NAME3, and
   * so on. Every result is recorded so later calls see it.
   */
  private String makeUniqueName(String baseName) { String newName = baseName;
    
    for (int i = 2; this.uniqueNames.containsKey(newName.toLowerCase()); i++) {
      newName = baseName + i;
    }
    this.uniqueNames.put(newName.toLowerCase(), newName);
    
    return newName;
  }
}
