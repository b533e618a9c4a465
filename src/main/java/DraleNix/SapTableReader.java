/*
 * Reads rows of one SAP table by calling a table-reading remote function, and passes each row to
 * the context's output as a list of column values plus a map from lower-cased column name to
 * position. readTable either reuses a connection cached on the session or connects anew, selects
 * the function, and has applyQuery fill the column list, the query conditions and the scalar
 * parameters. In "Event" push mode a first one-row call captures the field names, offsets and
 * lengths through handleStringBytes callbacks, and the data call then emits each row as it
 * arrives. In any other mode the fields and data tables are walked after the call returns.
 * parseRow cuts each raw row string into columns, by offset and length or by a NUL delimiter.
 */
package DraleNix;

import java.util.HashMap;
import java.util.Vector;

public class SapTableReader extends SapSession implements MetaDataSource {

  /** Name of the table. */
  public static final String TABLE_PARAM = "Table";

  /** Numbers of rows to be returned. */
  public static final String ROWCOUNT_PARAM = "RowCount";

  /** Row offset number. */
  public static final String ROWINDEX_PARAM = "RowIndex";

  /** Whether query returns rows count without data. */
  public static final String NODATA_PARAM = "NoData";

  /** Columns to be returned. */
  public static final String COLS_PARAM = "Cols";

  /** Query statement. */
  public static final String QUERY_PARAM = "Query";

  /** Sap interface function. */
  public static final String READ_TABLE_FUNCTION_PARAM = "ReadTableFunction";

  public static final String QUERY_GUID_PARAM = "QueryGuid";

  public static final String CONNECTION_GUID_PARAM = "ConnectionGuid";

  /** Sap push type. */
  public static final String PUSH_TYPE_PARAM = "PushType";

  /**
   * When true, applyQuery asks for NUL-separated columns and parseRow splits on that character
   * instead of slicing by offset and length.
   */
  public static final String USE_DELIMITER_PARAM = "UseDelimiter";

  /**
   * Passed as the DELIMITER parameter and also used by parseRow to split rows, so both sides
   * always agree on the separator.
   */
  private static final String NUL_DELIMITER = "\0";

  /**
   * Holds an ApiException raised inside handleStringBytes, which cannot throw it; readTable
   * rethrows it after each call, and once it is set every later callback is ignored.
   */
  private ApiException pendingError = null;
  @Override
  public String getSummary() {
    return "";
  }

  // General Vars for Handling Different Read Methods
  private HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>();

  // Ordered vectors, as read from the fields table.
  private Vector<String> fieldNames = new Vector<String>();
  /**
   * Filled in the order the fields rows arrive, so element i of fieldNames, fieldOffsets and
   * fieldLengths all describe the same column.
   */
  private Vector<Integer> fieldOffsets = new Vector<Integer>();
  private Vector<Integer> fieldLengths = new Vector<Integer>();

  // Columnar arrays, for internal row processing.
  private String[] columnNames = null;
  /**
   * Built once, from the vectors, by buildColumnLayout when the first row is parsed; metadata
   * added after that point is not seen.
   */
  private int[] columnOffsets, columnLengths = null;

  /**
   * "Event" emits rows from connection callbacks during the call; any other value makes readTable
   * walk the returned tables afterwards.
   */
  private String pushType = "Event";

  private boolean rowsFetched = false;

  private boolean useDelimiter = false;

  /**
   * True until the first row has been emitted; only then are columnIndexes filled and sent to the
   * output.
   */
  private boolean collectColumns = true;

  // Internal states to identify which type of records being received.
  private boolean readingData = false;
  /**
   * Set only around each connection.call, so handleStringBytes can tell the metadata call from the
   * data call.
   */
  private boolean readingFields = false;

  /**
   * Set when the NonUnicodeMode setting is on (default true) and the server code page is not 3;
   * parseRow then slices the UTF-8 bytes of the row instead of its characters.
   */
  private boolean nonUnicode = false;

  /**
   * Runs the whole read: prepares the connection, calls the function once (twice in Event mode)
   * and emits rows, wrapping any failure in a SapRuntimeException.
   */
  @Override
  public void readTable(ApiContext apiContext) throws ApiException {
    ArgumentChecker.check(apiContext, TABLE_PARAM);

    boolean noData = false;

    // The "sapclient" attribute is stored by applyQuery on the first read, so later reads on the
    // same session take the reuse branch below.
    ConnectionRef connectionRef = (ConnectionRef)apiContext.getObject("connection");
    ConnectionSession con = connectionRef.getSession();
    SapClient sapClient = (SapClient) con.getAttribute("sapclient");

    this.config = apiContext;

    try {
      if (!OsUtils.isEmpty(apiContext.getString(PUSH_TYPE_PARAM))) {
        pushType = apiContext.getString(PUSH_TYPE_PARAM);
      }

      if (sapClient != null) {
        // A reused connection is rebound to this reader as listener and its request parameters,
        // records and tables are cleared, so nothing from the previous read leaks into this one.
        reuseSession(apiContext);
        connection = sapClient.connection;
        connection.setListener(this);
        connection.getRequestParams().clear();
        connection.getRecords().clear();
        connection.getTables().clear();

        if (!connection.isOpen()) {
          connection.open();
        }
      } else {
        connect(apiContext);
      }

      if (OsUtils.toBoolean(this.connection.run("NonUnicodeMode"), true) && this.connection.getServerInfo().getCodePage() != 3 ) {
      	nonUnicode = true;
      }

      // Defaults to RFC_READ_TABLE unless ReadTableFunction names another function.
      String rtf = "RFC_READ_TABLE";
      if (!OsUtils.isEmpty(apiContext.getString(READ_TABLE_FUNCTION_PARAM))) {
        rtf = apiContext.getString(READ_TABLE_FUNCTION_PARAM);
      }

      connection.setFunction(rtf);

      hasError = false;
      // The function definition must be loaded before applyQuery can find the fields and options
      // tables among the connection's tables.
      connection.loadDefinition();
      hasError = false;

      noData = applyQuery(noData, con);

      if (pushType.equals("Event")) {
        // Disable table parsing in event mode.
        connection.run("ParseTables=false");

        OutputSink output = apiContext.getOutput();
        output.setEnabled(true);
        // The map is still empty at this point; parseRow fills it while the first data row is
        // parsed.
        output.setValues(columnIndexes);

        // We call the function once to retrieve the field metadata/ordering/widths.

        setParam(connection, "ROWCOUNT", "1");
        setParam(connection, "ROWSKIPS", "0");

        readingFields = true;
        connection.call();
        readingFields = false;
        if (pendingError != null) {
          throw pendingError;
        }

        // Resets every table to zero rows and refills fields and options, so the first call's
        // results do not feed into the data call.
        noData = applyQuery(noData, con);
      }

      String rowCountParam = apiContext.getString(ROWCOUNT_PARAM);
      String rowIndexParam = apiContext.getString(ROWINDEX_PARAM);

      // An empty RowCount or RowIndex passes null, replacing the 1 and 0 set for the metadata call
      // rather than leaving them in place.
      if (!OsUtils.isEmpty(rowCountParam)) {
        setParam(connection, "ROWCOUNT", rowCountParam);
      } else {
        setParam(connection, "ROWCOUNT", null);
      }

      if (!OsUtils.isEmpty(rowIndexParam)) {
        setParam(connection, "ROWSKIPS", rowIndexParam);
      } else {
        setParam(connection, "ROWSKIPS", null);
      }

      hasError = false;

      // ColumnStr[0] then carries the raw row string that emitRows slices; per-row table data is
      // switched off.
      connection.run("IncludeColumnStr=True");
      connection.run("IncludeTableRowData=False");

      readingData = true;
      connection.call();
      readingData = false;
      if (pendingError != null) {
        throw pendingError;
      }
      hasError = false;

    } catch (Exception e) {
      String msg = e.getMessage();

      // A SAP buffer overflow gets a hint appended telling the user to select fewer columns.
      if (msg != null && msg.indexOf("DATA_BUFFER_EXCEEDED") != -1) {
        msg += " You may only select limited columns at a time to avoid exceeding the SAP row buffer. Please select fewer columns and try again.";
      }

      // When a step left hasError set and RFCUrl is given, the stored errorCode and errorMessage
      // are reported instead of the exception message.
      if (hasError && !OsUtils.isEmpty(apiContext.getString("RFCUrl"))) {
        throw ErrorFactory.create("GetTable", "ERROR: {0}. Message: {1}",
                                  new Object[]{errorCode, errorMessage});
      }

      // Details are logged only with a log file and verbosity 5 or higher.
      if (logFile != null && logFile.length() > 0) {
        if (verbosity >= 5) {
          LogFactory.getLog(logFile).log(5, "Encountered an error during CallFunction: " + OsUtils.toSummary(e));
          LogFactory.getLog(logFile).log(5, OsUtils.toTrace(e));
        }
      }
      throw new SapRuntimeException(msg);
    } finally {
      // Runs on success and on failure, switching column strings off again before closing.
      if (connection != null) {
        connection.run("IncludeColumnStr=False");
        connection.close();
      }
    }

    try {
     // Non-event mode: the metadata and rows are read from the tables the call returned.
     if (!pushType.equals("Event")) {
        String tblName = "";

        for (int i = 0; i < connection.getTableCount(); i++) {
          connection.selectTable(i);

          // We parse the fields table to retrieve all field names and offsets
          if (connection.getTableName().toLowerCase().equals("fields")) {

            // parseRow reads offsets and lengths only without a delimiter, so only then are those
            // vectors rebuilt, sized to the fields row count.
            if (!useDelimiter) {
              fieldOffsets = new Vector<Integer>(connection.getRowCount());
              fieldLengths = new Vector<Integer>(connection.getRowCount());
            }

            for (int j = 0; j < connection.getRowCount(); j++) {
              connection.selectRow(j);
              Vector fieldValues = connection.getFieldValues();

              for (int k = 0; k < fieldValues.size(); k++) {
                FieldValue fieldValue = (FieldValue) fieldValues.get(k);
                // parseMetadata keeps only the fieldname, length and offset values of each fields
                // row and ignores the rest.
                parseMetadata(fieldValue.getName(), fieldValue.getRawValue());
              }
            }
          }
        }

        OutputSink output = apiContext.getOutput();

        // Empty value map for the output.
        HashMap<String, Object> hm = new HashMap<String, Object>();

        output.setEnabled(true);
        output.setValues(hm);

        if (!noData) {
          for (int i = 0; i < connection.getTableCount(); i++) {

            connection.selectTable(i);

            tblName = connection.getTableName().toLowerCase();
            // Only tables named data or data_ with a suffix hold rows; for example "DATA_1"
            // lower-cases to "data_1" and is read, while "FIELDS" is skipped.
            if (!tblName.equals("data") && !tblName.startsWith("data_")) {
              continue;
            }

            for (int j = 0; j < connection.getRowCount(); j++) {

              connection.selectRow(j);

              emitRows(connection.run("ColumnStr[0]"));
              // Cleared after the first row so the column map is built and sent only once.
              collectColumns = false;

            }
          }
        }
      }
    } catch (Exception e) {
      if (logFile != null && logFile.length() > 0) {
        if (verbosity >= 5) {
          LogFactory.getLog(logFile).log(5, "Encountered an error during CallFunction: " + OsUtils.toSummary(e));
          LogFactory.getLog(logFile).log(5, OsUtils.toTrace(e));
        }
      }
      throw new SapRuntimeException(e);
    }
  }

  /**
   * Sets the selected columns, the query conditions and the table parameters
   * on the connection.
   *
   * @return whether only the row count without data is requested
   */
  private boolean applyQuery(boolean noData, ConnectionSession con) throws ApiException {
    // A lone "*" means all columns, so cols becomes null and the fields table stays empty; an
    // empty Cols gives an empty array with the same effect.
    String cols[] = splitParam(config, COLS_PARAM);
    if (cols != null && cols.length == 1 && cols[0].equals("*")) {
      cols = null;
    }
    String query = config.getString(QUERY_PARAM);

    for (int i = 0; i < connection.getTableCount(); i++) {

      connection.selectTable(i);
      // Every table starts at zero rows, so rows left by an earlier call are dropped before
      // refilling.
      connection.setRowCount(0);

      if (connection.getTableName().toLowerCase().equals("fields")) {
        if (cols != null && cols.length > 0) {
          // One fields row per requested column, e.g. Cols "MATNR, MTART" gives two rows whose
          // fieldname values are MATNR and MTART.
          connection.setRowCount(cols.length);
          for (int j = 0; j < cols.length; j++) {
            connection.selectRow(j);

            Vector fields = connection.getFieldValues();

            for (int k = 0; k < fields.size(); k++) {
              FieldValue fieldValue = (FieldValue) fields.get(k);
              if (fieldValue.getName().toLowerCase().equals("fieldname")) {
                fieldValue.setValueText(cols[j]);
              }
            }
          }
        }
      } else if (connection.getTableName().toLowerCase().equals("options")) {
        if (query != null && query.length() > 0) {
          // Each element of parseOptions(query) becomes one options row, written into its text
          // field.
          Vector options = parseOptions(query);
          connection.setRowCount(options.size());
          for (int j = 0; j < options.size(); j++) {
            connection.selectRow(j);

            Vector fields = connection.getFieldValues();

            for (int k = 0; k < fields.size(); k++) {
              FieldValue fieldValue = (FieldValue) fields.get(k);
              if (OsUtils.nameEquals(fieldValue.getName(), "text")) {
                // The error is recorded before setValueText, so if that call throws, hasError
                // stays true and readTable reports the condition together with the allowed and
                // entered lengths.
                hasError = true;
                errorMessage = "Failed on condition \"" + options.elementAt(j) + "\". The entered condition exceeds the maximum length allowed by SAP. " +
                    "Please enter a shorter condition. The allowed length is: " + fieldValue.getMaxDataLength() + ", the entered length is: " +
                    OsUtils.toBytes(query).length + ".";
                errorCode = 500;
                fieldValue.setValueText((String)options.elementAt(j));
                hasError = false;
              }
            }
          }
        }
      }
    }

    connection.run("IncludeColumnStr=True");

    // The table name is sent upper-cased whatever case the caller used.
    setParam(connection, "QUERY_TABLE", config.getString(TABLE_PARAM).toUpperCase());

    // The incoming noData is replaced by the parsed NoData setting (default false), and NO_DATA is
    // set only when it is true.
    noData = OsUtils.toBoolean(config.getString(NODATA_PARAM), false);
    if (noData) {
      setParam(connection, "NO_DATA", config.getString(NODATA_PARAM));
    }

    useDelimiter = OsUtils.toBoolean(config.getString(USE_DELIMITER_PARAM), false);
    if (useDelimiter) {
      setParam(connection, "DELIMITER", NUL_DELIMITER);
    }

    // Caches the connection on the session so the next readTable takes the reuse branch.
    if ( con.getAttribute("sapclient") == null) {
      con.setAttribute("sapclient", new SapClient(connection));
    }
    return noData;
  }

  /**
   * A null or empty parameter gives an empty array; otherwise the value is split on commas and
   * each part trimmed, e.g. " A, B " gives A and B.
   */
  protected String[] splitParam(ApiContext config, String paramName) throws ApiException {
    String param = config.getString(paramName);
    if (param == null) {
      return new String[0];
    }
    if ("".equals(param)) {
      return new String[0];
    }
    String[] strs = OsUtils.split(param, ",");
    String[] results = new String[strs.length];
    for (int i = 0; i < strs.length; i++) {
      results[i] = strs[i].trim();
    }
    return results;
  }

  /**
   * Runs its body only while columnNames is null; the loop indexes the offset and length vectors
   * by name position, so each name needs a matching entry at the same index.
   */
  private void buildColumnLayout() {
    if (columnNames == null) {
      columnNames = new String[fieldNames.size()];
      columnOffsets = new int[fieldOffsets.size()];
      columnLengths = new int[fieldLengths.size()];

      for (int i = 0; i < fieldNames.size(); i++) {
        columnNames[i] = fieldNames.elementAt(i);
        columnOffsets[i] = fieldOffsets.elementAt(i).intValue();
        columnLengths[i] = fieldLengths.elementAt(i).intValue();
      }
    }
  }

  /**
   * Decodes the raw bytes with the configured charset when one is set, trims them, and appends to
   * the vector chosen by key; e.g. offset bytes "000012" add 12, and a non-numeric length or
   * offset throws NumberFormatException.
   */
  private void parseMetadata(String key, byte[] value) throws ApiException {
    if (OsUtils.nameEquals(key, "fieldname")) {
      if (!OsUtils.isEmpty(charset)) {
        fieldNames.add(OsUtils.decode(value, charset).trim());
      } else {
        fieldNames.add(OsUtils.decode(value).trim());
      }
    } else if (OsUtils.nameEquals(key, "length")) {
      if (!OsUtils.isEmpty(charset)) {
        fieldLengths.add(Integer.parseInt(OsUtils.decode(value, charset).trim()));
      } else {
        fieldLengths.add(Integer.parseInt(OsUtils.decode(value).trim()));
      }
    } else if (OsUtils.nameEquals(key, "offset")) {
      if (!OsUtils.isEmpty(charset)) {
        fieldOffsets.add(Integer.parseInt(OsUtils.decode(value, charset).trim()));
      } else {
        fieldOffsets.add(Integer.parseInt(OsUtils.decode(value).trim()));
      }
    }
  }

  /**
   * Each call produces one output record: the column map goes out with the first row only, then
   * the values, then finish() closes the record.
   */
  private void emitRows(String value) throws ApiException {
    Vector values = parseRow(value);

    if (collectColumns) {
      config.getOutput().setValues(columnIndexes);
    }

    config.getOutput().setValues(values);
    config.finish();
  }

  /**
   * Example without delimiter: offsets 0 and 10, lengths 10 and 5, row "ABCDEFGHIJ12345" (15
   * chars) gives "ABCDEFGHIJ" and, through the second branch, "12345"; a row shorter than a
   * column's offset gives "" for that column.
   */
  private Vector parseRow(String value) throws ApiException {
    buildColumnLayout();

    Vector values = new Vector(columnNames.length);
    String[] delimiterValues = null;
    if (useDelimiter) {
      delimiterValues = OsUtils.splitFields(value, false, NUL_DELIMITER, false);
    }

    for (int i = 0; i < columnNames.length; i++) {
      String transformed = "";
      if (useDelimiter) {
        // Missing trailing fields in a delimited row become empty strings.
        transformed = i < delimiterValues.length ? delimiterValues[i] : "";
      }  else {
        // In non-Unicode mode the offsets and lengths are applied to the
        // UTF-8 bytes of the row.
        if (nonUnicode) {
            byte[] b = OsUtils.encode(value, "utf-8");
            if (b.length > columnOffsets[i] + columnLengths[i]) {
              transformed = OsUtils.decode(b,columnOffsets[i], columnLengths[i]);
            } else if (b.length > columnOffsets[i]) {
              transformed = OsUtils.decode(b,columnOffsets[i], b.length - columnOffsets[i]);
            }
        } else {
          if (value.length() > columnOffsets[i] + columnLengths[i]) {
            transformed = value.substring(columnOffsets[i],
                                      columnOffsets[i] + columnLengths[i]);
          } else if (value.length() > columnOffsets[i]) {
            transformed = value.substring(columnOffsets[i], value.length());
          }
        }
      }
      if (collectColumns) {
        columnIndexes.put(columnNames[i].toLowerCase(), i);
      }
      values.add(transformed);
    }
    return values;
  }

  /**
   * Called by the connection, with this reader as listener, for string data in its tables; it acts
   * only in Event mode, parsing fields rows during the metadata call and emitting the current
   * ColumnStr[0] row during the data call.
   */
  @Override
  protected void handleStringBytes(String name, String subName, byte[] data) {
    if (pendingError != null) {
      return;
    }
    if (pushType.equals("Event")) {
      try {
        if (readingFields && OsUtils.nameEquals(name, "fields")) {
          parseMetadata(subName, data);
        }
        if (readingData &&
            (OsUtils.nameEquals(name, "data") || name.toLowerCase().startsWith("data_"))) {
          emitRows(connection.run("ColumnStr[0]"));
          collectColumns = false;
        }
      } catch (ApiException e) {
        // Stored rather than thrown, since this override declares no checked exceptions; readTable
        // rethrows it after the call.
        pendingError = e;
      }
    }
  }

}
