/*
 * Reads a remote table through a read-table function and exposes the result row by row.
 * invokeReadTable validates its inputs, loads the function definition, fills the query parameters
 * and the OPTIONS and FIELDS tables, and executes the function. It then builds a column layout
 * from the returned FIELDS table and copies each DATA row into dataBuffer. queryTableFields runs a
 * field-info function separately and keeps per-field metadata, which handleParameter serves
 * through TableField parameters. Status, message, row and text callbacks go to the owner when it
 * is a listener.
 */
package DraleNix;

import java.util.Vector;

public class TableReadFunction extends SapRfcConnection
{
  private static final int TABLE_NAME_ERROR_CODE = 830;
  
  private static final int INVALID_ARGUMENT_ERROR_CODE = 831;
  
  /**
   * Longest option string accepted; each comma-separated option is checked on its own.
   */
  private static final int MAX_OPTION_LENGTH = 72;
  
  private static final String READ_TABLE_FUNCTION_NAME = "RFC_READ_TABLE";
  
  /**
   * Name of a replacement read function, set through the CustomReadTableFunction parameter; when
   * empty the standard function is used.
   */
  private TextBuffer customReadFunction = new TextBuffer();
  
  private RfcListener rfcListener = null;
  
  private TextBuffer fieldList = new TextBuffer();
  
  private TextBuffer optionList = new TextBuffer();
  
  private int rowCount;
  
  private int rowSkip;
  
  /**
   * Row read by getRowValues and getRowBytes; setIndex checks it against dataBuffer before storing
   * it.
   */
  private int index;
  
  private DataTable dataBuffer = new DataTable();
  
  /**
   * Filled only by queryTableFields, with one field per DFIES_TAB row.
   */
  private ResultRow fieldInfoTable = new ResultRow();
  
  private TextBuffer tableName = new TextBuffer();
  
  public TableReadFunction(Object owner, Object context) {
    super(owner, context);
    // Without a listener owner, every callback below is dropped.
    if (owner instanceof RfcListener)
      this.rfcListener = (RfcListener)owner; 
  }
  
  @Override
  public void writeStatus(int code, String message) {
    if (this.rfcListener != null)
      this.rfcListener.writeStatus(code, message); 
  }
  
  @Override
  public void writeMessage(String message) {
    if (this.rfcListener != null)
      this.rfcListener.writeMessage(message); 
  }
  
  @Override
  public void writeRow(byte[] data, String name, String type, String value, boolean[] flags) {
    if (this.rfcListener != null)
      this.rfcListener.writeRow(data, name, type, value, flags); 
  }
  
  @Override
  public void writeText(String text) {
    if (this.rfcListener != null)
      this.rfcListener.writeText(text); 
  }
  
  /**
   * Overrides the base accessor pair to hold the table being queried, so code that walks the
   * function's own table parameters reads their names through super.getCurrentTableName.
   */
  @Override
  public void setCurrentTableName(String name) {
    this.tableName.setText(name);
  }
  
  public void setFieldList(String fields) {
    this.fieldList.setText(fields);
  }
  
  public void setOptionList(String options) {
    this.optionList.setText(options);
  }
  
  public void setRowCount(int rowCount) {
    this.rowCount = rowCount;
  }
  
  public void setRowSkip(int rowSkip) {
    this.rowSkip = rowSkip;
  }
  
  public void setIndex(int index) {
    this.dataBuffer.checkRowIndex(index);
    this.index = index;
  }
  
  @Override
  public String getCurrentTableName() {
    return this.tableName.toString();
  }
  
  public String getFieldList() {
    return this.fieldList.toString();
  }
  
  public String getOptionList() {
    return this.optionList.toString();
  }
  
  public Vector getRowValues() {
    this.dataBuffer.checkRowIndex(this.index);
    return this.dataBuffer.getRowObject(this.index).getFields();
  }
  
  public Vector getFieldInfo() {
    return this.fieldInfoTable.getFields();
  }
  
  public int getResultRowCount() {
    return this.dataBuffer.getRowCount();
  }
  
  public byte[] getRowBytes() {
    this.dataBuffer.checkRowIndex(this.index);
    return this.dataBuffer.getRowData(this.index, this);
  }
  
  public int getIndex() {
    return this.index;
  }
  
  public int getRowSkip() {
    return this.rowSkip;
  }
  
  public int getRowCount() {
    return this.rowCount;
  }
  
  private void resetTableRead() {
    this.tableName.clear();
    this.optionList.clear();
    this.fieldList.clear();
    this.dataBuffer.clear();
    this.dataBuffer.setRawMode(false);
    this.fieldInfoTable.clear();
    this.rowCount = 0;
    this.rowSkip = 0;
    this.index = 0;
  }
  
  @Override
  public int reset() {
    // Clears the table-read state before the base reset and returns the base result.
    resetTableRead();
    return super.reset();
  }
  
  public void invokeReadTable() {
    // Validation happens before any remote work, so a missing name or an over-long option fails
    // before the function definition is loaded.
    if (this.tableName.length() == 0)
      throw new RfcException(TABLE_NAME_ERROR_CODE, "Table name not specified."); 
    StringList stringList = new StringList();
    if (this.optionList.length() != 0) {
      // Empty pieces are dropped, so "A = 1,,B = 2" yields two options.
      splitInto(this.optionList.toString(), ",", stringList);
      for (int optionIndex = 0; optionIndex < stringList.size(); optionIndex++) {
        if (stringList.lengthAt(optionIndex) > MAX_OPTION_LENGTH) {
          TextBuffer textBuffer = new TextBuffer();
          textBuffer.append("Each query option length can't be more than ");
          textBuffer.append(MAX_OPTION_LENGTH);
          textBuffer.append(".");
          throw new RfcException(INVALID_ARGUMENT_ERROR_CODE, textBuffer.toString());
        } 
      } 
    } 
    if (this.customReadFunction.length() > 0) {
      setFunctionName(this.customReadFunction.toString());
    } else {
      setFunctionName(READ_TABLE_FUNCTION_NAME);
    } 
    loadDefinition();
    setParamString("QUERY_TABLE", this.tableName.toString());
    TextBuffer numberText = new TextBuffer();
    // Zero leaves the parameter unset; the same holds for ROWCOUNT below.
    if (this.rowSkip != 0) {
      numberText.clear();
      numberText.append(this.rowSkip);
      setParamString("ROWSKIPS", numberText.toString());
    } 
    if (this.rowCount != 0) {
      numberText.clear();
      numberText.append(this.rowCount);
      setParamString("ROWCOUNT", numberText.toString());
    } 
    if (stringList.size() > 0) {
      // The loop stops with the matching table selected; if none matches, the last table stays
      // selected and the check below throws.
      for (int tableIndex = 0; tableIndex < getTableCount(); tableIndex++) {
        setCurrentTableIndex(tableIndex);
        if (compareNames(super.getCurrentTableName(), "OPTIONS") == 0)
          break; 
      } 
      if (compareNames(super.getCurrentTableName(), "OPTIONS") != 0)
        throw new RfcException(INVALID_ARGUMENT_ERROR_CODE, "Table parameter OPTIONS not found in function RFC_READ_TABLE."); 
      // One OPTIONS row per option, each written into its first field.
      setCurrentRowLimit(stringList.size());
      for (int rowIndex = 0; rowIndex < stringList.size(); rowIndex++)
        getCurrentTable().getRowObject(rowIndex).setField(0, RfcValueConverter.convert(stringList.get(rowIndex)), isColumnStrIncluded()); 
    } 
    if (this.fieldList.length() > 0) {
      StringList fieldNames = new StringList();
      splitInto(this.fieldList.toString(), ",", fieldNames);
      // A field list made only of commas sends no FIELDS rows.
      if (fieldNames.size() > 0) {
        for (int tableIndex = 0; tableIndex < getTableCount(); tableIndex++) {
          setCurrentTableIndex(tableIndex);
          if (compareNames(super.getCurrentTableName(), "FIELDS") == 0)
            break; 
        } 
        if (compareNames(super.getCurrentTableName(), "FIELDS") != 0)
          throw new RfcException(INVALID_ARGUMENT_ERROR_CODE, "Table parameter FIELDS not found in function RFC_READ_TABLE."); 
        setCurrentRowLimit(fieldNames.size());
        for (int rowIndex = 0; rowIndex < fieldNames.size(); rowIndex++)
          getCurrentTable().getRowObject(rowIndex).setField(0, RfcValueConverter.convert(fieldNames.get(rowIndex)), isColumnStrIncluded()); 
      } 
    } 
    int connectionType = this.connectionParams.getConnectionType();
    // Mode 1 rebuilds each DATA row from the encoded string value of its first field
    int mode = 0;
    // The three listed connection types use mode 1, SOAP uses mode 2, and any other type mode 0;
    // the mode also picks the padding encoding and is passed to appendRowData.
    if (connectionType == ConnectionParameters.CONNECTION_TYPE_CLASSIC_UNICODE || connectionType == ConnectionParameters.CONNECTION_TYPE_NETWEAVER || connectionType == ConnectionParameters.CONNECTION_TYPE_JCO) {
      mode = 1;
    } else if (connectionType == ConnectionParameters.CONNECTION_TYPE_SOAP) {
      mode = 2;
    } 
    // Column strings are switched on for this call only and switched off again at the end.
    if (mode == 1)
      setColumnStrIncluded(true); 
    executeFunction();
    // Cleared only after execution returns, so earlier results are discarded once the call has
    // succeeded.
    this.dataBuffer.clear();
    for (int tableIndex = 0; tableIndex < getTableCount(); tableIndex++) {
      setCurrentTableIndex(tableIndex);
      if (compareNames(super.getCurrentTableName(), "FIELDS") == 0)
        break; 
    } 
    if (compareNames(super.getCurrentTableName(), "FIELDS") != 0)
      throw new RfcException(INVALID_ARGUMENT_ERROR_CODE, "Can't find table parameter FIELDS in function RFC_READ_TABLE."); 
    // Each returned FIELDS row defines one dataBuffer column by trimmed name, offset, length and
    // the first character of its type.
    for (int rowIndex = 0; rowIndex < getCurrentRowCount(); rowIndex++) {
      ResultRow row = getCurrentTable().getRowObject(rowIndex);
      TextBuffer fieldType = new TextBuffer();
      TextBuffer fieldName = new TextBuffer();
      fieldType.setPrefix(row.getString("TYPE"), 1);
      fieldName.setText(row.getString("FIELDNAME"));
      fieldName.trim();
      int offset = parseInt(row.getString("OFFSET"));
      int length = parseInt(row.getString("LENGTH"));
      this.dataBuffer.defineColumn(fieldName.toString(), offset, length, fieldType.charAt(0));
    } 
    for (int tableIndex = 0; tableIndex < getTableCount(); tableIndex++) {
      setCurrentTableIndex(tableIndex);
      if (compareNames(super.getCurrentTableName(), "DATA") == 0)
        break; 
    } 
    if (compareNames(super.getCurrentTableName(), "DATA") != 0)
      throw new RfcException(INVALID_ARGUMENT_ERROR_CODE, "Table parameter DATA not found in function RFC_READ_TABLE."); 
    for (int rowIndex = 0; rowIndex < getCurrentRowCount(); rowIndex++) {
      ResultRow row = getCurrentTable().getRowObject(rowIndex);
      ByteTextBuffer rowBytes = new ByteTextBuffer();
      rowBytes.set(row.getBytes(0));
      if (mode == 1)
        rowBytes.set(ByteCodec.encodeString(((FieldValue)row.getFields().get(0)).getStringValue(), true)); 
      // Example: a declared length of 10 and a 7-byte row with one-byte padding gets three spaces
      // appended.
      int fieldLength = row.getFieldLength(0);
      byte[] padding = ByteCodec.encodeString(" ", (mode == 1));
      // Pad the row with spaces up to the declared field length
      while (fieldLength > rowBytes.length())
        rowBytes.append(padding); 
      this.dataBuffer.appendRowData(rowBytes.toBytes(), this, false, mode);
    } 
    if (mode == 1)
      setColumnStrIncluded(false); 
  }
  
  /**
   * Runs the field-info function for the same table name and rebuilds fieldInfoTable from its
   * DFIES_TAB rows, each giving trimmed name, internal length, a type code from the first type
   * character, decimals and offset.
   */
  public void queryTableFields() {
    if (this.tableName.length() == 0)
      throw new RfcException(TABLE_NAME_ERROR_CODE, "Table name not specified."); 
    setFunctionName("DDIF_FIELDINFO_GET");
    loadDefinition();
    setParamString("TABNAME", this.tableName.toString());
    executeFunction();
    for (int tableIndex = 0; tableIndex < getTableCount(); tableIndex++) {
      setCurrentTableIndex(tableIndex);
      if (compareNames(super.getCurrentTableName(), "DFIES_TAB") == 0)
        break; 
    } 
    if (compareNames(super.getCurrentTableName(), "DFIES_TAB") != 0)
      throw new RfcException(INVALID_ARGUMENT_ERROR_CODE, "Can't find table parameter DFIES_TAB in function DDIF_FIELDINFO_GET."); 
    // Cleared only after the call and the table lookup succeed, so a failed query leaves the
    // previous metadata in place.
    this.fieldInfoTable.clear();
    for (int rowIndex = 0; rowIndex < getCurrentRowCount(); rowIndex++) {
      ResultRow row = getCurrentTable().getRowObject(rowIndex);
      TextBuffer fieldType = new TextBuffer();
      TextBuffer fieldName = new TextBuffer();
      fieldType.setPrefix(row.getString("INTTYPE"), 1);
      fieldName.setText(row.getString("FIELDNAME"));
      fieldName.trim();
      int length = parseInt(row.getString("INTLEN"));
      int decimals = parseInt(row.getString("DECIMALS"));
      int offset = parseInt(row.getString("OFFSET"));
      this.fieldInfoTable.addField(fieldName.toString(), length, getTypeCode(fieldType.charAt(0)), decimals, offset);
    } 
  }
  
  private void getFieldValue(int rowIndex, String fieldName, TextBuffer result) {
    for (int tableIndex = 0; tableIndex < getTableCount(); tableIndex++) {
      setCurrentTableIndex(tableIndex);
      if (compareNames(super.getCurrentTableName(), "DFIES_TAB") == 0)
        break; 
    } 
    // DFIES_TAB is present among the function's tables once queryTableFields has run.
    if (compareNames(super.getCurrentTableName(), "DFIES_TAB") != 0)
      throw new RfcException(INVALID_ARGUMENT_ERROR_CODE, "Table parameter DFIES_TAB missing, call QueryTableFields before attempting this operation."); 
    // The index is checked against the DFIES_TAB row count, not against dataBuffer.
    if (rowIndex < 0 || rowIndex >= getCurrentRowCount())
      throw new RfcException(ERROR_INDEX_BOUNDS, "Index out of range."); 
    result.setText(getCurrentTable().getRowObject(rowIndex).getString(fieldName));
  }
  
  public static void splitInto(String text, String separator, StringList result) {
    // Clears result first, so it holds only this split; empty pieces, such as the one between two
    // adjacent commas, are left out.
    result.clear();
    String[] parts = StringUtil.split(text, separator);
    for (int partIndex = 0; partIndex < parts.length; partIndex++) {
      if (parts[partIndex].length() > 0)
        result.add(parts[partIndex]); 
    } 
  }
  
  @Override
  protected String handleParameter(ConfigEntry option) {
    // Checked before the general TableField prefix below, which this name also starts with.
    if (option.isNamed("TableFieldDecimal")) {
      int i = option.getIndex();
      return "" + this.fieldInfoTable.getDecimal(i);
    } 
    if (option.isNamed("CustomReadTableFunction")) {
      // An empty option reads the current name; a non-empty one sets it and returns an empty
      // string.
      if (option.isEmpty())
        return this.customReadFunction.toString(); 
      this.customReadFunction.setText(option.getValue());
      return "";
    } 
    if (option.getName().startsWith("TableField")) {
      // Strips the ten-character "TableField" prefix, so "TableFieldINTLEN" reads the INTLEN
      // column of the DFIES_TAB row at the option's index.
      String fieldName = option.getName().substring(10);
      int i = option.getIndex();
      TextBuffer textBuffer = new TextBuffer();
      getFieldValue(i, fieldName, textBuffer);
      return textBuffer.toString();
    } 
    // Any other name falls through to the base handler.
    return super.handleParameter(option);
  }
}
