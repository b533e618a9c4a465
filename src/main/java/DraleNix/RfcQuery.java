/*
 * Runs remote query function modules through the inherited RFC connection and keeps their results
 * as field metadata, selection fields, catalog entries, a user-group list and a result table.
 * loadFieldList must run before executeQuery: it fills fields and selectFields and sets
 * queryInfoLoaded, which setQueryName clears again. executeQuery writes one SELECTION_TABLE row
 * per range of each selection field, calls the function, rebuilds the columns from LISTDESC and
 * splits the length-prefixed LDATA values into rows. selectedIndex and rowIndex are bounds-checked
 * cursors, and output goes to an owner that implements RfcCallback.
 */
package DraleNix;

import java.util.Vector;

public class RfcQuery extends SapRfcConnection {

   /**
    * Workspace modes accepted by setWorkspace; the global mode adds the WORKSPACE flag to each of
    * the four remote calls made here.
    */
   private static final int WORKSPACE_LOCAL = 0;
   private static final int WORKSPACE_GLOBAL = 1;   
   
  // Error Codes
  public static final int ERROR_EXECUTE = 833;
   
  // Column types
  public static final int TYPE_NONE = 0;
  /**
   * Type codes compared against FieldInfo types; of these, trimZeros acts only on TYPE_NUM.
   */
  public static final int TYPE_FLAG = 1;
  public static final int TYPE_COUNT = 2;
  public static final int TYPE_TEXT = 3;
  public static final int TYPE_DATE = 4;
  public static final int TYPE_TIME = 5;
  public static final int TYPE_NUM = 6;
  public static final int TYPE_CHAR = 7;
  public static final int TYPE_BYTE = 8;
  public static final int TYPE_BOOL = 9;
  public static final int TYPE_PACKED = 10;
  public static final int TYPE_FLOAT = 14;
  public static final int TYPE_STRING = 17;
  public static final int TYPE_RAW = 23;
  public static final int TYPE_XSTRING = 24;
  public static final int TYPE_INT4 = 28;
  public static final int TYPE_INT8 = 29;
  public static final int TYPE_DEC = 30;  
  
  // Selection scopes
  public static final int SCOPE_LOCAL = 0;  
  /**
   * Values given to QueryField.setKind in loadFieldList: a SEL_FIELDS KIND of "S" maps to
   * SCOPE_LOCAL, and any other value maps to SCOPE_GLOBAL.
   */
  public static final int SCOPE_GLOBAL = 1;
  
  /**
   * The owner cast to RfcCallback, or null when the owner is not one; in that case the write
   * overrides drop their output.
   */
  private RfcCallback listener = null;
   /**
    * Sent as decimal text in the DBACC parameter of executeQuery; initState resets it to 0.
    */
   private int dbAccess;
  private int workspace;
  /**
   * Index into selectFields used by the getSelected accessors; -1 after initState means nothing is
   * selected.
   */
  private int selectedIndex;
  /**
   * Current row of resultData, read by getCurrentRowValues and getRowBytes; it stays -1 until
   * setRowIndex succeeds.
   */
  private int rowIndex;  
  private TextBuffer queryName = new TextBuffer();
  /**
   * FieldInfo entries in result-column order. loadFieldList fills it from FIELDS, executeQuery
   * replaces it from LISTDESC, and trimZeros looks up column types here.
   */
  private Vector fields = new Vector();
  private Vector catalog = new Vector();
  private Vector selectFields = new Vector();  
  /**
   * Result rows built by executeQuery, with one column per LISTDESC entry.
   */
  private DataTable resultData = new DataTable();  
  /**
   * Comma-separated NUM values filled by loadUserGroups and returned by getUserGroupList.
   */
  private TextBuffer numList = new TextBuffer();  
  private TextBuffer userGroup = new TextBuffer();
  private TextBuffer variant = new TextBuffer();  
  /**
   * Set by loadFieldList and cleared by setQueryName and initState; executeQuery refuses to run
   * while it is false.
   */
  private boolean queryInfoLoaded;  
  
  
  public RfcQuery(Object owner, Object config) {
    super(owner, config);
    if(owner instanceof RfcCallback) listener = (RfcCallback)owner;
    initState();
  }
  
  @Override
  public void writeStatus(int code, String text) {
    if(listener != null) listener.setError(code, text);
  }
  
  @Override
  public void writeText(String text) {    
     if(listener != null) listener.logMessage(text);
  }
  
  @Override
  public void writeMessage(String message) {
    if(listener != null) listener.onStatus(message);
  }
  
  @Override
  public void writeRow(byte[] data, String first, String second, String third, boolean[] flags) {
    if(listener != null) listener.onRecord(data, first, second, third, flags);
  }
           
  /**
   * Returns every field to its starting state: no selection and no current row, local workspace,
   * access 0, no loaded query info, and all lists and buffers emptied. Used by the constructor and
   * by reset.
   */
  private void initState() {
    dbAccess = 0;
    selectedIndex = -1; 
    rowIndex = -1;
    workspace = WORKSPACE_LOCAL;                   
    queryInfoLoaded = false;
    queryName.clear();
    fields.clear();
    catalog.clear();
    resultData.clear();
    resultData.setRawMode(false);
    numList.clear();
    userGroup.clear();
    variant.clear();
    selectFields.clear();
  }                     
   
  public void setDbAccess(int access) {
    dbAccess = access;
  }
  
  public int getDbAccess() {
    return dbAccess;
  }
  
  public void setQueryName(String name) {
    // A new name invalidates the loaded field information, so loadFieldList has to run again
    // before executeQuery.
    queryInfoLoaded = false;
    queryName.setText(name);
  }
  
  public String getQueryName() {
    return queryName.getText();
  }
  
  public void setUserGroup(String group) {
    userGroup.setText(group);
  }
  
  public String getUserGroup() {
    return userGroup.getText();
  }
  
  public void setVariant(String name) {
    variant.setText(name);  
  }
  
  public String getVariant() {    
    return variant.getText();
  }
  
  public void setWorkspace(int mode) {
    // Only WORKSPACE_LOCAL or WORKSPACE_GLOBAL are accepted; any other value raises RfcException
    // 804 and keeps the old mode.
    if(mode == WORKSPACE_LOCAL || mode == WORKSPACE_GLOBAL)
      workspace = mode;
    else
      throw new RfcException(804, "Invalid WorkSpace.");    
  }
  
  public int getWorkspace() {
    return workspace;
  }
  
  public String getUserGroupList() {
    return numList.getText();
  }
  
  /**
   * The check throws before assignment, so a rejected index leaves the previous selection in
   * place.
   */
  public void setSelectedIndex(int index) {
    checkSelectionIndex(index);
    selectedIndex = index;  
  }
  
  public int getSelectedIndex() {    
    return selectedIndex;     
  }
  
  public int checkSelectedIndex() {    
    return checkSelectionIndex(selectedIndex);     
  }
  
  /**
   * Valid indexes run from 0 to selectFields.size() - 1; with three selection fields, an index of
   * 3 throws ERROR_INDEX_BOUNDS. On success the method returns 0.
   */
  public int checkSelectionIndex(int index) {    
    if(index < 0 || index >= selectFields.size())
      throw new RfcException(ERROR_INDEX_BOUNDS, "Invalid Selection Parameter Index (out of bounds).");      
    return 0;      
  }      
  
  public int checkCurrentRow() {    
    return checkRowIndex(rowIndex);     
  }
  
  /**
   * Applies the same bound rule against the result table's row count; with no rows, every index
   * throws.
   */
  public int checkRowIndex(int index) {    
    if(index < 0 || index >= resultData.getRowCount())
      throw new RfcException(ERROR_INDEX_BOUNDS, "Invalid Query Result Row Index (out of bounds).");      
    return 0;    
  }      
  
  /**
   * Returns the internal Vector itself, so its contents change when a later load or query clears
   * and refills it.
   */
  public Vector getFieldMetadata() {
    return fields;
  }
  
  public Vector getCatalog() {
    return catalog;
  }
  
  /**
   * Throws unless rowIndex points at an existing result row.
   */
  public Vector getCurrentRowValues() {    
    checkCurrentRow();
    return resultData.getRowObject(rowIndex).getValues();    
  }
  
  public byte[] getRowBytes() {    
    checkCurrentRow();
    return resultData.getRowData(rowIndex, this);        
  }
  
  /**
   * Unlike the other selection accessors, this returns an empty Vector instead of throwing when
   * the selection index is out of range.
   */
  public Vector getSelectedFields() {    
    if(selectedIndex < 0 || selectedIndex >= selectFields.size())
      return new Vector();
    else {
      QueryField field = getSelectedField();
      if(field != null)
        return field.getRanges();
      else
        return new Vector();
    }      
  }                   
  
  public int getRowCount() {
    return resultData.getRowCount();
  }     
  
  public int getRowIndex() {
    return rowIndex;
  }
  
  public void setRowIndex(int index) {
    checkRowIndex(index);
    rowIndex = index;
  }     
  
  public int getSelectFieldCount() {
    return selectFields.size();
  }
  
  /**
   * An out-of-range selectedIndex makes checkSelectedIndex throw RfcException here, and the
   * exception passes through the getSelected accessors below.
   */
  private QueryField getSelectedField() {
    if(checkSelectedIndex() == 0)
      return (QueryField)selectFields.get(selectedIndex);
    else
      return null; 
  }
  
  public String getSelectedName() {
    QueryField field = getSelectedField();
    if(field != null)
      return field.getName();
    else
      return "";
  } 
  
  public String getSelectedText() {
    QueryField field = getSelectedField();
    if(field != null)
      return field.getSelectionName();
    else
      return "";
  }
  
  public String getSelectedType() {
    QueryField field = getSelectedField();
    if(field != null)
      return field.getTypeName();
    else
      return "";
  }
  
  public int getSelectedLength() {    
    QueryField field = getSelectedField();    
    if(field != null)
      return field.getLength();
    else
      return 0;    
  }
  
  public int getSelectedDecimals() {
    QueryField field = getSelectedField(); 
    if(field != null)
      return field.getDecimals();
    else
      return 0;    
  }
  
  public int getSelectedKind() {
    QueryField field = getSelectedField();
    if(field != null)
      return field.getKind();
    else
      return 0;
  }  
  
  @Override
  public int reset() {
    initState();
    return super.reset();    
  }
  
  
  public void executeQuery() {
    // Both a query name and the metadata from loadFieldList are required before anything is sent.
    if(queryName.length() == 0) throw new RfcException(-1, "QueryName not specified.");
    if(!queryInfoLoaded) throw new RfcException(-1, "Missing query information. Call GetQueryInfo before attempting this operation.");
    TextBuffer dbAccessText = new TextBuffer();           
    dbAccessText.append(dbAccess);    
    // The function name is set and its definition loaded before any parameter is written.
    setFunctionName("RSAQ_REMOTE_QUERY_CALL");    
    loadDefinition();    
    setParamString("QUERY", queryName.getText());
    setParamString("USERGROUP", userGroup.getText());
    setParamString("VARIANT", variant.getText());
    setParamString("SKIP_SELSCREEN", "X");
    setParamString("DATA_TO_MEMORY", "X");
    setParamString("DBACC", dbAccessText.getText());    
    // In the global workspace the WORKSPACE flag is set to "X"; otherwise it is left unset.
    if(workspace == WORKSPACE_GLOBAL)
      setParamString("WORKSPACE", "X");                                 
    // Select the SELECTION_TABLE parameter and fill in its rows.
    for(int i0 = 0; i0 < getTableCount(); i0++) {
      setCurrentTableIndex(i0);      
      if(compareNames(getCurrentTableName(), "SELECTION_TABLE") == 0) break;      
    }                                   
    // Each range of each selection field becomes its own SELECTION_TABLE row. A field with two
    // ranges adds two rows that share SELNAME and KIND but carry their own SIGN, OPTION, LOW and
    // HIGH.
    for(int i0 = 0; i0 < selectFields.size(); i0++) {
      QueryField field = (QueryField)selectFields.get(i0);
      TextBuffer selName = new TextBuffer();
      TextBuffer kindText = new TextBuffer();      
      selName.setText(field.getSelectionName());                         
      QueryField.kindToText(field.getKind(), kindText);
      for(int i1 = 0; i1 < field.getRanges().size(); i1++) {
        VariableRange range = (VariableRange)field.getRanges().get(i1);
        TextBuffer signText = new TextBuffer();
        TextBuffer optionText = new TextBuffer();
        TextBuffer highText = new TextBuffer();
        TextBuffer lowText = new TextBuffer();                                
        highText.setText(range.getHigh());
        lowText.setText(range.getLow());        
        VariableRange.signToText(range.getSign(), signText);
        VariableRange.optionToText(range.getOption(), optionText);        
        // Raising the row limit by one and then moving to the old count appends a new row after
        // the existing ones.
        int row = getCurrentRowCount();
           setCurrentRowLimit(row + 1);
        setCurrentRowPosition(row);
        // Columns are matched by name, so their order in the table does not matter; columns with
        // any other name are left as they are.
        for(int i2 = 0; i2 < getColumns().size(); i2++) {
          TextBuffer columnName = new TextBuffer(); 
          columnName.setText(((FieldValue)getColumns().get(i2)).getName());
          if(compareNames(columnName.getText(), "SELNAME") == 0)
            setParamValue(i2, selName.getText(), selName.length());                   
          else if(compareNames(columnName.getText(), "KIND") == 0)
            setParamValue(i2, kindText.getText(), kindText.length());            
          else if(compareNames(columnName.getText(), "SIGN") == 0)
            setParamValue(i2, signText.getText(), signText.length());                   
          else if(compareNames(columnName.getText(), "OPTION") == 0)
            setParamValue(i2, optionText.getText(), optionText.length());      
          else if(compareNames(columnName.getText(), "LOW") == 0)
            setParamValue(i2, lowText.getText(), lowText.length());      
          else if(compareNames(columnName.getText(), "HIGH") == 0)
            setParamValue(i2, highText.getText(), highText.length());              
        }
      }
    }                 
    // Classic Unicode, NetWeaver and JCo connections are parsed as two-byte characters; SOAP and
    // any other connection type use single-byte parsing.
    boolean wideChars = false;    
    int connectionType = connectionParams.getConnectionType();  
    if(connectionType == ConnectionParameters.CONNECTION_TYPE_CLASSIC_UNICODE || connectionType == ConnectionParameters.CONNECTION_TYPE_NETWEAVER || connectionType == ConnectionParameters.CONNECTION_TYPE_JCO)    
      wideChars = true;    
    else if(connectionType == ConnectionParameters.CONNECTION_TYPE_SOAP)    
      wideChars = false;    
    // For two-byte connections, string inclusion is switched on only around executeFunction and
    // switched off right after the call.
    if(wideChars) setColumnStrIncluded(true);        
    executeFunction();    
    if(wideChars) setColumnStrIncluded(false);      
    // Select the LISTDESC table parameter.
    for(int i3 = 0; i3 < getTableCount(); i3++) {
      setCurrentTableIndex(i3);      
      if(compareNames(getCurrentTableName(), "LISTDESC") == 0) break;      
    }
    // If the search loop ends without a match, the current table is not LISTDESC and the query
    // fails with ERROR_EXECUTE.
    if(compareNames(getCurrentTableName(), "LISTDESC") != 0)
      throw new RfcException(ERROR_EXECUTE, "Execute Query error, can't get LISTDESC table parameter.");
    // The metadata from loadFieldList is replaced here. Each LISTDESC row becomes one FieldInfo
    // and one result column, in the order the values appear in LDATA.
    fields.clear();
    resultData.clear();        
    for(int i4 = 0; i4 < getCurrentRowCount(); i4++) {                    
      setCurrentRowPosition(i4);                   
      FieldInfo info = new FieldInfo();
      TextBuffer internalName = new TextBuffer();
      TextBuffer newName = new TextBuffer();
      TextBuffer typeText = new TextBuffer();
      TextBuffer lengthText = new TextBuffer();
      TextBuffer decimalsText = new TextBuffer();
      TextBuffer descText = new TextBuffer();
      for(int i5 = 0; i5 < getColumns().size(); i5++) {
        TextBuffer columnName = new TextBuffer();
        ByteTextBuffer value = new ByteTextBuffer();        
        FieldValue val = (FieldValue)getColumns().get(i5);        
        columnName.setText(val.getName());
        value.setBytes(val.getRawValue());
        if(compareNames(columnName.getText(), "FNAMEINT") == 0)
          internalName.setText(value.getText());
        else if(compareNames(columnName.getText(), "FNAMENEW") == 0)
          newName.setText(value.getText());
        else if(compareNames(columnName.getText(), "FTYP") == 0)
          typeText.setText(value.getText());
        else if(compareNames(columnName.getText(), "FLEN") == 0)
          lengthText.setText(value.getText());        
        else if(compareNames(columnName.getText(), "FDEC") == 0)
          decimalsText.setText(value.getText());                    
        else if(compareNames(columnName.getText(), "FDESC") == 0)
          descText.setText(value.getText());        
      }
      info.setName(internalName.getText());
      info.setDecimals(decimalsText.toInt());        
      info.setLength(lengthText.toInt());
      info.setDescription(descText.getText());
      info.setNewName(newName.getText());
      // Only the first character of FTYP chooses the column type.
      info.setType(DataTable.typeCode(typeText.charAt(0)));
      fields.add(info);
      resultData.defineColumn(info.getName(), 0, info.getLength(), info.getDecimals(), info.getType(), "");      
    }            
    for(int i6 = 0; i6 < getTableCount(); i6++) {
      setCurrentTableIndex(i6);      
      if(compareNames(getCurrentTableName(), "LDATA") == 0) break;      
    }
    if(compareNames(getCurrentTableName(), "LDATA") != 0)
      throw new RfcException(ERROR_EXECUTE, "Execute Query Error (Table parameter LDATA not found).");
    // column persists across LDATA lines and wraps at columnCount. A result row may therefore span
    // several lines, and a new row starts whenever column returns to 0.
    int columnCount = fields.size();
    int column = 0;    
    ResultRow currentRow = null;
    for(int i7 = 0; i7 < getCurrentRowCount(); i7++) {
      setCurrentRowPosition(i7);
      TextBuffer line = new TextBuffer();
      // Only the first column of each LDATA row is read. For two-byte connections its string value
      // is re-encoded so each character takes two bytes.
      FieldValue lineValue = (FieldValue)getColumns().get(0);      
      line.setBytes(lineValue.getRawValue());
      if(wideChars) line.setBytes(ByteCodec.encodeString(lineValue.getStringValue(), true));                 
      // Each value in the line is preceded by its length.
      while(line.length() > (wideChars ? 8 : 4)) {        
        TextBuffer header = new TextBuffer(); 
        ByteTextBuffer data = new ByteTextBuffer();                
        header.append(line);
        data.append(line);        
        // The length sits in the first three characters (six bytes when wide), padded with spaces;
        // an empty header or a lone "/" ends this line.
        header.keepRange(0, wideChars ? 6 : 3);
        if(wideChars) header.setText(ByteCodec.decodeString(header.getBytes(), 0, header.length(), true));
        header.trim(' ');
        if(header.length() == 0 || header.equalsText("/")) break;              
        int length = header.toInt();       
        if(wideChars) {
          // The value starts after the four-character header: bytes 8 up to (4 + length) * 2 are
          // decoded back to text and converted to bytes.
          data.keepRange(8, (4 + length) * 2);
          data.setBytes(RfcValueConverter.toBytes(ByteCodec.decodeString(data.getBytes(), 0, data.length(), true)));
        }
        else if(connectionType == ConnectionParameters.CONNECTION_TYPE_SOAP) {
          // Over SOAP the length counts characters, so each UTF-8 sequence longer than one byte
          // widens length by its extra bytes. For length 3 over "é" plus two ASCII bytes, the loop
          // ends with length 4.
          int pos = 0;
          while(pos < length) {
            int seqLength = DataTable.utf8SequenceLength(data.byteAt(4 + pos));
            pos+= seqLength;
            if(seqLength > 1) length+= seqLength - 1;
          }
         data.keepRange(4, 4 + length);
        }
       else
         data.keepRange(4, 4 + length);                               
        trimZeros(column, data);             
        // Each value is followed by one more character that is skipped. A single-byte value
        // "hello" with header length 5 consumes (4 + 5 + 1) = 10 bytes, or twice that when wide;
        // if this reaches the line's end, the line is emptied.
        int consumed = (4 + length + 1) * (wideChars ? 2 : 1);                      
        if(consumed >= line.length())
          line.clear();
        else                   
          line.deleteLeading(consumed);
        if(column == 0) {
          resultData.addRow();
          currentRow = resultData.getRowObject(resultData.getRowCount() - 1); 
        }                  
        // The value is stored at the running column index of the newest row.
        currentRow.setValue(column, data.getBytes(), isColumnStrIncluded());
        column++;
        column%= columnCount;                    
      }
    }
  }
  
  /**
   * For TYPE_NUM columns, leading zeros are stripped but one character is always kept: "00420"
   * becomes "420" and "000" becomes "0". Other types are left untouched, and the return value is
   * always 0.
   */
  private int trimZeros(int column, ByteTextBuffer value) {
    FieldInfo fi = (FieldInfo)fields.get(column);    
    if(fi.getType() == TYPE_NUM) {
      while(value.startsWith("0") && value.length() > 1)      
        value.deleteLeading(1);
    }          
    return 0;
  }              
                               
   /**
    * Writes text into the current row's column at index; while string inclusion is on, the
    * column's string value is set as well. The result is whatever setValueTextChecked reports.
    */
   private int setParamValue(int index, String text, int length) {
      FieldValue val = (FieldValue)getColumns().get(index);
      if(isColumnStrIncluded())
        val.setStringValue(text);
      return val.setValueTextChecked(text, length);
   }   
   
   /**
    * Fetches the query's output fields and selection fields. Result tables are picked by the names
    * FIELDS and SEL_FIELDS in whatever order they arrive. queryInfoLoaded is set only after the
    * whole response is read, so an exception partway through does not set it.
    */
   public void loadFieldList() {
     if(queryName.length() == 0) throw new RfcException(-1, "QueryName not specified.");     
     setFunctionName("RSAQ_REMOTE_QUERY_FIELDLIST"); 
     loadDefinition();    
     // Old fields, rows and selection fields are dropped before the call, so a failed call leaves
     // them empty.
     fields.clear();
     resultData.clear();
     selectFields.clear();    
     setParamString("QUERY", queryName.getText());     
     setParamString("USERGROUP", userGroup.getText());
     if(workspace == WORKSPACE_GLOBAL)
       setParamString("WORKSPACE", "X");           
     executeFunction();
     for(int i0 = 0; i0 < getTableCount(); i0++) {
       setCurrentTableIndex(i0);
        if(compareNames(getCurrentTableName(), "FIELDS") == 0) {
         for(int i1 = 0; i1 < getCurrentRowCount(); i1++) {
           setCurrentRowPosition(i1);           
           FieldInfo info = new FieldInfo();
           TextBuffer lid = new TextBuffer();
           TextBuffer lineNo = new TextBuffer();
           TextBuffer pos = new TextBuffer();
           TextBuffer name = new TextBuffer();
           TextBuffer outputLength = new TextBuffer();
           TextBuffer decimals = new TextBuffer();
           TextBuffer currency = new TextBuffer();
           TextBuffer type = new TextBuffer();
           for(int i2 = 0; i2 < getColumns().size(); i2++) {
             TextBuffer columnName = new TextBuffer();
             ByteTextBuffer value = new ByteTextBuffer();
             FieldValue val = (FieldValue)getColumns().get(i2);
             columnName.setText(val.getName());
             value.setBytes(val.getRawValue());
             if(compareNames(columnName.getText(), "LID") == 0)
               lid.setText(value.getText());
             else if(compareNames(columnName.getText(), "LINE") == 0)
               lineNo.setText(value.getText());
             else if(compareNames(columnName.getText(), "POS") == 0)
               pos.setText(value.getText());              
             else if(compareNames(columnName.getText(), "NAME") == 0)
               name.setText(value.getText());
             else if(compareNames(columnName.getText(), "OLENG") == 0)
               outputLength.setText(value.getText());              
             else if(compareNames(columnName.getText(), "DECIMALS") == 0)
               decimals.setText(value.getText());
             else if(compareNames(columnName.getText(), "CURRY") == 0)
               currency.setText(value.getText());
             else if(compareNames(columnName.getText(), "TYPE") == 0)
               type.setText(value.getText());                        
           }           
           info.setName(name.getText());
           info.setLength(outputLength.toInt());
           info.setDecimals(decimals.toInt());
           info.setType(DataTable.typeCode(type.charAt(0)));
           fields.add(info);
         }         
       }
       else if(compareNames(getCurrentTableName(), "SEL_FIELDS") == 0) {
         for(int i1 = 0; i1 < getCurrentRowCount(); i1++) {
           setCurrentRowPosition(i1);
           QueryField selectField = new QueryField();
           TextBuffer spName = new TextBuffer();
           TextBuffer fieldName = new TextBuffer();
           TextBuffer fieldText = new TextBuffer();
           TextBuffer lengthText = new TextBuffer();
           TextBuffer kindText = new TextBuffer();
           TextBuffer typeText = new TextBuffer();
           for(int i2 = 0; i2 < getColumns().size(); i2++) {
             TextBuffer columnName = new TextBuffer();
             ByteTextBuffer value = new ByteTextBuffer();
             FieldValue val = (FieldValue)getColumns().get(i2);
             columnName.setText(val.getName());
             value.setBytes(val.getRawValue());
             if(compareNames(columnName.getText(), "KIND") == 0)
               kindText.setText(value.getText());
             else if(compareNames(columnName.getText(), "SPNAME") == 0)
               spName.setText(value.getText());
             else if(compareNames(columnName.getText(), "FTEXT") == 0)
               fieldText.setText(value.getText());
             else if(compareNames(columnName.getText(), "FNAME") == 0)
               fieldName.setText(value.getText());
             else if(compareNames(columnName.getText(), "LENGTH") == 0)
               lengthText.setText(value.getText());
             else if(compareNames(columnName.getText(), "TYPE") == 0)
               typeText.setText(value.getText());               
           }                      
           // Rows whose SPNAME begins with "%" are skipped and never become selection fields.
           if(!spName.startsWith("%")) {
             selectField.setTypeCode(DataTable.typeCode(typeText.charAt(0)));
             selectField.setText(fieldText.getText());
             selectField.setSelectionName(spName.getText());
             selectField.setFieldName(fieldName.getText());
             selectField.setLength(lengthText.toInt());
             if(kindText.equalsText("S"))
               selectField.setKind(SCOPE_LOCAL);
             else
               selectField.setKind(SCOPE_GLOBAL);             
             selectFields.add(selectField);
           }
         }
       }
     }
     queryInfoLoaded = true;   
   }                  
    
   /**
    * Lists queries matching the configured user group and query name, using "*" for whichever is
    * empty, across all functional areas. Each row becomes a QueryCatalogEntry, with its NUM column
    * read as the user group.
    */
   public void loadCatalog() {
     setFunctionName("RSAQ_REMOTE_QUERY_CALL_CATALOG");
     loadDefinition();
     setParamString("GENERIC_FUNCAREA", "*");
     if(workspace == WORKSPACE_GLOBAL)
       setParamString("WORKSPACE", "X");           
     if(userGroup.length() != 0)
       setParamString("GENERIC_USERGROUP", userGroup.getText());
     else
       setParamString("GENERIC_USERGROUP", "*");
     if(queryName.length() != 0 )
       setParamString("GENERIC_QUERYNAME", queryName.getText());
     else
       setParamString("GENERIC_QUERYNAME", "*");
     executeFunction();
     // Previous catalog entries are discarded; only the first table of the response is read.
     catalog.clear();
     setCurrentTableIndex(0);    
     for(int i0 = 0; i0 < getCurrentRowCount(); i0++) {       
       setCurrentRowPosition(i0);
       QueryCatalogEntry queryInfo = new QueryCatalogEntry();
       for(int i1 = 0; i1 < getColumns().size(); i1++) {
         TextBuffer columnName = new TextBuffer();
         ByteTextBuffer value = new ByteTextBuffer();
         FieldValue val = (FieldValue)getColumns().get(i1);
         columnName.setText(val.getName());
         value.setBytes(val.getRawValue());
         if(compareNames(columnName.getText(), "NUM") == 0)
           queryInfo.setUserGroup(value.getText());
         else if(compareNames(columnName.getText(), "QUERY") == 0)
           queryInfo.setQuery(value.getText());           
         else if(compareNames(columnName.getText(), "VARIANT") == 0)
           queryInfo.setVariant(value.getText());           
       }
       catalog.add(queryInfo);
     }
   }                     
      
   /**
    * Builds numList from the NUM column of each row in the first result table; when no user group
    * is set, it matches all groups with "*".
    */
   public void loadUserGroups() {
     setFunctionName("RSAQ_REMOTE_USERGROUP_CATALOG");
     loadDefinition();        
     if(workspace == WORKSPACE_GLOBAL)
       setParamString("WORKSPACE", "X");           
     if(userGroup.length() == 0)
       setParamString("GENERIC_USERGROUP", "*");
     else
       setParamString("GENERIC_USERGROUP", userGroup.getText());       
     executeFunction();
     numList.clear();
     setCurrentTableIndex(0);      
     for(int i0 = 0; i0 < getCurrentRowCount(); i0++) {
       setCurrentRowPosition(i0);                   
       for(int i1 = 0; i1 < getColumns().size(); i1++) {
         TextBuffer columnName = new TextBuffer();
         ByteTextBuffer value = new ByteTextBuffer();
         FieldValue val = (FieldValue)getColumns().get(i1);
         columnName.setText(val.getName());
         value.setBytes(val.getRawValue());
         if(compareNames(columnName.getText(), "NUM") == 0) {
           numList.append(value.getText());
           break;
         }
       }
       // A comma follows every row but the last, so rows A, B and C yield "A,B,C"; a row without a
       // NUM column still adds its comma.
       if(i0 != getCurrentRowCount() - 1) numList.append(',');       
     }     
   }
           
  /**
   * Handles the indexed QueryFieldsOriginalName option itself: a read with an index inside fields
   * returns that field's original name, while writes and out-of-range indexes yield an empty
   * string. Every other option goes to the base class.
   */
  @Override
  protected String handleParameter(ConfigEntry option) {
     String retVal = null;     
     if(option.isNamed("QueryFieldsOriginalName")) {
       int index = option.getIndex();
       if(index >= 0 && index < fields.size()) {
         FieldInfo fi = (FieldInfo)fields.get(index);
         if(option.isRead())
           retVal = fi.getOriginalName();
         else 
           retVal = "";
       }
       else
         retVal = "";       
     }
     else
       retVal = super.handleParameter(option);
     return retVal;
   }
   
}
