/*
 * Runs one function call through the inherited connection and turns its results into pushed output
 * records. execute fills import parameters and input-table cells from the configuration, records
 * which output names, tables and keys are wanted, and then calls the function. Afterwards it
 * pushes rows in View or FunctionModule form. In Iterate mode it instead relies on callbacks that
 * act only while the call runs; they fill a shared value vector, which is pushed one row at a
 * time. Callback errors are parked and thrown near the end of execute.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class PushFunction extends SapSession implements MetaDataSource{
  
  public static final String PARAM_PREFIX = "param";
  public static final String FUNCTION_KEY = "Function";
  public static final String INPUT_TABLE_NAME_KEY = "InputTableName";
  public static final String INPUT_TABLE_COLUMN_KEY = "InputTableColumn";
  public static final String INPUT_TABLE_VALUE_KEY = "InputTableValue";
  public static final String INPUT_TABLE_ROW_KEY ="InputTableRow";
  public static final String PUSH_TYPE_KEY = "PushType";
  public static final String OUTPUT_TABLES_KEY = "OutputTables";
  public static final String OUTPUT_PARAMS_KEY = "OutputParams";
  public static final String OUTPUT_HASH_KEYS_KEY = "OutputHashKeys";
  public static final String TABLE_KEY = "Table";
  public static final String ROW_KEY = "Row";
  public static final String COLUMN_KEY = "Column";
  public static final String NAME_KEY = "Name";
  public static final String VALUE_KEY = "Value";
  public static final String OUT_NAME_KEY = "Name";
  public static final String OUT_VALUE_KEY = "Value";
  
  /**
   * Holds the first ApiException raised in a callback, because the callbacks cannot throw it. Once
   * it is set, later callbacks return at once.
   */
  private ApiException pendingError = null;
  private Vector<String> outputNames = new Vector<String>();
  private ArrayList<String> outputTables = new ArrayList<String>();
  private boolean pushOutputs = true;
  /**
   * hasValue marks that the current row has a value. flushPending marks a finished row that has
   * not been pushed yet. iterating is true only while connection.call runs.
   */
  private boolean hasValue = false;
  private boolean flushPending = false;
  private boolean iterating = false;
  private String pushType = "View";
  /**
   * Maps an output name, in its configured case, to its slot in iterateValues: OutputParams first,
   * then OutputHashKeys. It is never cleared, so entries persist across execute calls on one
   * instance.
   */
  private HashMap outputIndexes = new HashMap();
  
  /**
   * Holds one Iterate row, sized to outputIndexes and bound to the sink. Slots that are not filled
   * stay null.
   */
  private Vector iterateValues = null;
  
  @Override
  public void execute(ApiContext config) throws ApiException {
    try {
      ConfigValidator.requireValue(config, FUNCTION_KEY);
      connect(config);
      connection.setFunction(config.get(FUNCTION_KEY));
      connection.loadMetadata();
            
      // Each key of the form param:<name> sets the import parameter whose lower-cased name equals
      // <name>. The suffix itself is not lower-cased, so param:amount matches AMOUNT, but
      // param:AMOUNT matches nothing.
      String[] configKeys = config.getAttributes().findKeys(PARAM_PREFIX + ":*");
      if (configKeys != null && configKeys.length > 0) {
        for (int i = 0; i < configKeys.length; i++) {
          String paramName = configKeys[i].substring(PARAM_PREFIX.length() + 1);
          String paramValue = config.get(configKeys[i]);
          
          Vector tableList = connection.getImportParameters();
          for (int p = 0; p < tableList.size(); p++) {
            BapiParameter param = (BapiParameter) tableList.get(p);
            if (param.getName().toLowerCase().equals(paramName))
              param.setValue(paramValue);
          }
        }
      }
      
      int ind = 0;
      // The four lists are parallel: entry i of each gives the table, column, value and zero-based
      // row of one cell, so their counts must match.
      if (config.count(INPUT_TABLE_NAME_KEY) > 0) {
        if (!(config.count(INPUT_TABLE_NAME_KEY) == config.count(INPUT_TABLE_COLUMN_KEY) && 
            config.count(INPUT_TABLE_NAME_KEY) == config.count(INPUT_TABLE_VALUE_KEY) &&
            config.count(INPUT_TABLE_NAME_KEY) == config.count(INPUT_TABLE_ROW_KEY)))
          throw ErrorFactory.create("Function Call", "An equal number of input values for the table names, table columns, table values, and table rows must be specified.", new Object[0]);
        
        for (int i=0; i<config.count(INPUT_TABLE_NAME_KEY); i++) {
          String tableName = config.get(INPUT_TABLE_NAME_KEY, i).toUpperCase();
          String tableCol = config.get(INPUT_TABLE_COLUMN_KEY, i).toUpperCase();
          String tableVal = config.get(INPUT_TABLE_VALUE_KEY, i);
          int row = OsUtils.parseInt(config.get(INPUT_TABLE_ROW_KEY, i));

          // Table and column names were upper-cased, so any case works in the configuration. A row
          // past the end grows the table: row 3 on a two-row table sets the count to 4. An unknown
          // table or column is skipped.
          for (int t=0; t < connection.getTableCount(); t++) {
            connection.selectTable(t);
            if (tableName.equals(connection.getTableName())) {
              if (connection.getRowCount() < row + 1)
                connection.setRowCount(row + 1);
              connection.selectRow(row);  
              Vector cols = connection.getFields();
              for (int c = 0; c < cols.size(); c++) {
                FieldValue fval = (FieldValue) cols.get(c);
                if (tableCol.equals(fval.getName())) {
                  fval.setValueText(tableVal);
                  break;
                }
              }
              break;
            }
          }
        }
      }
      
      outputNames = new Vector<String>();
      String[] paramList = new String[0];
      pushOutputs = true;
      // An empty OutputParams leaves paramList empty with pushOutputs true, which means every
      // export passes. PushNone, in any case, turns scalar outputs off. Anything else is split
      // into the wanted names.
      if (OsUtils.isEmpty(config.get(OUTPUT_PARAMS_KEY)) 
          || OsUtils.equalsIgnoreCase(config.get(OUTPUT_PARAMS_KEY), "PushNone")) {
        if (OsUtils.equalsIgnoreCase(config.get(OUTPUT_PARAMS_KEY), "PushNone"))
          pushOutputs = false;
      } else {
        paramList = OsUtils.split(config.get(OUTPUT_PARAMS_KEY), true);
      }
      
      if (pushOutputs) {
        for (String p : paramList) {
          outputNames.add(p.toLowerCase());
          // Index keys keep the configured case while outputNames holds lower case. handleBytes
          // therefore needs the exact configured spelling to find a slot.
          outputIndexes.put(p, ind++);
        }
      }

      if (!OsUtils.isEmpty(config.get(OUTPUT_TABLES_KEY))) {
        String[] tableList = OsUtils.split(config.get(OUTPUT_TABLES_KEY), true);
        for (String t : tableList)
          outputTables.add(t);
      }
            
      // Hash keys take the slots after the parameters. For example, OutputParams a,b and
      // OutputHashKeys T_X give a=0, b=1 and T_X=2, and handleStringBytes looks these up as
      // table_column.
      if (!OsUtils.isEmpty(config.get(OUTPUT_HASH_KEYS_KEY))) {
        String[] hashList = OsUtils.split(config.get(OUTPUT_HASH_KEYS_KEY), true);
        for (int ix = 0; ix < hashList.length; ix++) {
          outputIndexes.put(hashList[ix], ind++);
        }
      }
      
      pushType = "View";
      if (!OsUtils.isEmpty(config.get(PUSH_TYPE_KEY)))
        pushType = config.get(PUSH_TYPE_KEY);
      
      // Only the exact string Iterate selects this mode. View and FunctionModule are compared
      // ignoring case, so "iterate" runs none of the three.
      if (pushType.equals("Iterate")) {
        connection.setOption("ParseTables=false");
        OutputSink sink = config.getSink();
        sink.setIterative(true);
        sink.setColumnIndexes(outputIndexes);
        // The vector starts with one null per index so that setElementAt can fill the slots in any
        // order.
        iterateValues = new Vector();
        for (int ix = 0; ix < outputIndexes.size(); ix++)
          iterateValues.add(null);
        config.getSink().setValues(iterateValues);
      }
      // The callbacks check iterating, so they only record values produced during this call.
      iterating = true;
      connection.call();
      iterating = false;
    } 
    catch(ApiException ex) {
      // When an RFCUrl is configured and the session has an error, its code and message replace
      // the caught exception.
      if (hasError && !OsUtils.isEmpty(config.get("RFCUrl"))) {
          throw ErrorFactory.create("Function Call", "ERROR: {0}. Message: {1}", new Object[]{Integer.valueOf(errorCode), errorMessage});
      }
      
      throw ex;
    } 
    finally {
      // This runs on both success and failure, and the table reads below still go through
      // connection.
      connection.disconnect();
    }
    
    // View pushes one record per table row with Table, Row and numbered Column, Name and Value
    // outputs, followed by every export parameter.
    if (pushType.equalsIgnoreCase("View")) {
      boolean pushed = false;
      for (int t=0; t < connection.getTableCount(); t++) {
        connection.selectTable(t);

        for (int r = 0; r < connection.getRowCount(); r++) {
          connection.selectRow(r);
          config.setOutput(TABLE_KEY, connection.getTableName());
          config.setOutput(ROW_KEY, "" + r);

          Vector cols = connection.getFields();
          for (int c = 0; c < cols.size(); c++) {
            FieldValue val = (FieldValue) cols.get(c);
            config.setOutput(COLUMN_KEY + "#", "" + c);
            config.setOutput(NAME_KEY + "#", val.getName());
            if (!OsUtils.isEmpty(charset)) {
              config.setOutput(VALUE_KEY + "#", OsUtils.decode(val.getRawValue(), charset));
            }
            else {
              config.setOutput(VALUE_KEY + "#", OsUtils.decode(val.getRawValue()));
            }
          }
          
          Vector params = connection.getExportParameters();
          for (int m = 0; m < params.size(); m++) {
            BapiParameter param = (BapiParameter) params.get(m);
            config.setOutput(NAME_KEY + "#", param.getName());
            config.setOutput(VALUE_KEY + "#", param.getValue());
          }
          config.push();
          pushed = true;
        }
      }
      // without table rows the exports make a row of their own (pushed below)
      Vector params = connection.getExportParameters();
      // The !pushed test ends this loop at once if any row was pushed. Otherwise hasValue makes
      // the final push emit these exports.
      for (int m = 0; !pushed && m < params.size(); m++) {
        config.setOutput(NAME_KEY + "#", ((BapiParameter) params.get(m)).getName());
        config.setOutput(VALUE_KEY + "#", ((BapiParameter) params.get(m)).getValue());
        hasValue = true;
      }
    }
    else if (pushType.equalsIgnoreCase("FunctionModule")) {
      // FunctionModule first pushes one record of the wanted exports, which is skipped if none
      // match. It then pushes one record per row of each wanted table, with table_field output
      // names.
      if (pushOutputs) {
        Vector params = connection.getExportParameters();
        if (params.size() > 0) {
          int count = 0;
          for (int m = 0; m < params.size(); m++) {
            BapiParameter param = (BapiParameter) params.get(m);
            if (outputNames.size() == 0 || outputNames.contains(param.getName().toLowerCase())) {
              config.setOutput(NAME_KEY + "#", param.getName());
              config.setOutput(VALUE_KEY + "#", param.getValue());
              count++;
            }
          }
          if (count > 0)            
            config.push();
        }
      }
      
      for (int t=0; t < connection.getTableCount(); t++) {
        connection.selectTable(t);
        // An empty OutputTables list means every table is output.
        if (outputTables.size() > 0 && !outputTables.contains(connection.getTableName()))
          continue;
        
        for (int r = 0; r < connection.getRowCount(); r++) {
          connection.selectRow(r);

          Vector cols = connection.getFields();
          for (int c = 0; c < cols.size(); c++) {
            FieldValue val = (FieldValue) cols.get(c);            
            if (!OsUtils.isEmpty(charset)) {
              config.setOutput(connection.getTableName() + "_" + val.getName(), OsUtils.decode(val.getRawValue(), charset));
            }
            else {
              config.setOutput(connection.getTableName() + "_" + val.getName(), OsUtils.decode(val.getRawValue()));
            }
          }

          config.push();
        }
      }
    }
    
    // A callback error is thrown only after the View or FunctionModule pushes have run.
    if (pendingError != null)
      throw pendingError;
    
    // This pushes the last Iterate row, which storeBytes marks but never pushes itself, or the
    // export-only record built in View mode.
    if (hasValue || flushPending)
      config.push();
  }
  
  /**
   * Records one scalar value during an Iterate call. It keeps the value only if the lower-cased
   * name passes the OutputParams filter and the exact name has a slot. A decode failure is parked
   * in pendingError.
   */
  @Override
  protected void handleBytes(String name, byte[] val) {
    if (pendingError != null || !pushType.equals("Iterate") || !pushOutputs || !iterating)
      return;
    
    try {
      if (outputNames.size() != 0 && !outputNames.contains(name.toLowerCase()))
        return;
      
      if (!outputIndexes.containsKey(name))
        return;
    
      int index = (Integer) outputIndexes.get(name);
      if (!OsUtils.isEmpty(charset)) {
        iterateValues.setElementAt(OsUtils.decode(val, charset), index);
      }
      else {
        iterateValues.setElementAt(OsUtils.decode(val), index);
      }
    
      hasValue = true;
    }
    catch (ApiException ex) {
      pendingError = ex;
    }
  }
  
  /**
   * Records one table field during an Iterate call. A pending flush first pushes the finished row
   * and binds a fresh all-null vector, so each row starts empty. The field is then kept only if
   * its table passes OutputTables and table_column has a slot; pushOutputs is not checked here.
   */
  @Override
  protected void handleStringBytes(String table, String column, byte[] val) {
    if (pendingError != null || !pushType.equals("Iterate") || !iterating)
      return;
    
    try {
      if (flushPending) {
        config.push();
        config.getSink().setColumnIndexes(outputIndexes);
        iterateValues = new Vector();
        for (int ix = 0; ix < outputIndexes.size(); ix++)
          iterateValues.add(null);
        config.getSink().setValues(iterateValues);
        flushPending = false;
      }
      
      if (outputTables.size() != 0 && !outputTables.contains(table))
        return;

      if (!outputIndexes.containsKey(table + "_" + column))
        return;

      int index = (Integer) outputIndexes.get(table + "_" + column);
      if (!OsUtils.isEmpty(charset)) {
        iterateValues.setElementAt(OsUtils.decode(val, charset), index);
      }
      else {
        iterateValues.setElementAt(OsUtils.decode(val), index);
      }

      hasValue = true;
    }
    catch (ApiException ex) {
      pendingError = ex;
    }
  }
  
  /**
   * Ends a row that received values but defers the push. For example, the sequence fields,
   * storeBytes, fields, storeBytes pushes row one when row two's first field arrives and row two
   * at the end of execute.
   */
  @Override
  protected void storeBytes(String table, byte[] val) {
    if (hasValue && iterating) {
      flushPending = true;
      hasValue = false;
    }
  }
  
  @Override
  public String getName() {
    return "";
  }
}
