/*
 * Wraps one remote function call made through the JCo library: it holds connection settings,
 * request and response parameter lists, and a list of DataTable objects with a current-table and
 * current-row cursor. Callers select a table with setCurrentTableIndex, move the row cursor, and
 * read or write row bytes or column values through the current table. Connecting, calling, reading
 * attributes, reading function or table metadata, and creating transaction ids all go through
 * JcoBridge, each after loadJcoLibrary confirms the library's classes are present.
 * fetchFunctionInterface fills the parameter lists and tables from a metadata call's result table.
 * Named options are read and written as strings through handleParameter, and resetState returns
 * every piece of per-call state to its default.
 */
package DraleNix;

import java.util.Properties;
import java.util.Vector;

public class RfcFunction
    extends RfcBase
{
    /**
     * MAX_BUFFER_SIZE is derived from this value: 2 * 1024 = 2048.
     */
    public static final int KILOBYTE = 1024;
    public static final int SMALL_BUFFER = 256;
    public static final int MEDIUM_BUFFER = 256;
    /**
     * setTransactionId derives its required id length from this as 25 - 1 = 24, while invokeRfc
     * compares the stored id length against the full 25.
     */
    public static final int TRANS_ID_MARKER_LENGTH = 25;
    public static final int COLUMN_LIMIT = 128;
    public static final int HASH_LENGTH = 16;
    /**
     * Marks "no row selected"; setCurrentRowPosition accepts it without a bounds check, and
     * getColumns switches to column-metadata mode when the row cursor holds it.
     */
    public static final int NO_INDEX = -1;
    /**
     * Most int-returning methods here return this on success and signal failure by throwing
     * RfcException carrying one of the codes that follow.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_SYSTEM_NOT_FOUND = 301;
    public static final int ERROR_LOGON_FAILED = 305;
    public static final int ERROR_COMMUNICATION = 306;
    public static final int ERROR_TABLE_LOOKUP = 508;
    public static final int ERROR_INDEX_BOUNDS = 432;
    public static final int ERROR_FUNCTION_LOOKUP = 702;
    public static final int ERROR_NOT_IMPLEMENTED = 801;
    public static final int ERROR_ROW_OVERFLOW = 802;
    public static final int ERROR_SESSION_STATE = 803;
    public static final int ERROR_ALIGNMENT = 804;
    public static final int ERROR_PARAM_TYPE = 805;
    public static final int ERROR_NO_CONNECTION = 806;
    public static final int ERROR_CALL_STATE = 807;
    public static final int ERROR_TRANSACTION_STATE = 808;
    public static final int ERROR_TABLE_STATE = 809;
    public static final int ERROR_ROW_STATE = 810;
    public static final int ERROR_FIELD_STATE = 811;
    public static final int ERROR_CONVERSION = 812;
    public static final int ERROR_BUFFER = 813;
    public static final int ERROR_DESTINATION = 814;
    public static final int ERROR_SSO_TICKET = 815;
    public static final int ERROR_LIBRARY_MISSING = 816;
    public static final int ERROR_INVALID_TYPE = 817;
    /**
     * Returned by getCurrentRowBytes when the row cursor or table cursor does not point at a valid
     * row, so callers get a zero-length array instead of an exception.
     */
    public static final byte EMPTY_BYTES[] = new byte[0];
    private static final int MAX_BUFFER_SIZE = 2 * KILOBYTE;
    /**
     * The two values setTransactionMode accepts; in invokeRfc any mode other than MODE_DIRECT
     * makes the call go the transactional route and need a transaction id.
     */
    protected static final int MODE_DIRECT = 0;
    protected static final int MODE_INDIRECT = 1;
    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;
    private static final int SHORT_TIMEOUT = 30;
    private static final int DEFAULT_TIMEOUT = 60;
    private static final int LONG_TIMEOUT = 90;
    private static final int MAX_RETRY = 99;
    private static final int DEFAULT_INT_TYPE = 1;
    private static final int DEFAULT_TABLE_CAPACITY = 30;
    private static final int DEFAULT_ROW_CAPACITY = 30;
    private static final int DEFAULT_FIELD_CAPACITY = 30;
    private static final int MIN_ROWS = 1;
    private static final int CONNECTION_TYPE_JCO = 4;
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_ACTIVE = 1;
    protected static final int TYPE_SOAP = 0;
    protected static final int TYPE_JCO = 1;
    private static final int DEFAULT_PING_SECONDS = 60;
    protected static final char NUL_CHAR = '\0';
    /**
     * Assigned in the static initializer to ConnectionState.INVALID; invokeRfc refuses to run
     * while connectionState still equals it.
     */
    protected static final ConnectionState NOT_CONNECTED;
    /**
     * Set through the ParseTables option; getFunctionInfo and fetchTableInfoQuietly force it to
     * true for the length of their call and restore the old value in a finally block.
     */
    private boolean parseTables;
    /**
     * -1 means no table selected; read-only getters check it with dontThrow set and return a
     * fallback, while setters check with dontThrow cleared and throw.
     */
    protected int currentTableIndex;
    /**
     * Either NO_INDEX or a row index inside the current table; setCurrentTableIndex resets it
     * whenever the selected table changes.
     */
    protected int currentRowIndex;
    /**
     * Restored to DEFAULT_TIMEOUT (60) by every resetState.
     */
    private int timeout;
    protected ConnectionParameters connectionParams;
    protected FunctionAttributes attributes;
    /**
     * Holds DataTable objects; elements are cast back to DataTable on every read, and the position
     * in this Vector is the index that currentTableIndex and BapiParameter.tableIndex refer to.
     */
    protected Vector tables;
    /**
     * Holds BapiParameter objects built by the addRequestParam methods and handed to
     * JcoBridge.callFunction together with the response list and the tables.
     */
    protected Vector requestParams;
    protected Vector responseParams;
    protected int transactionMode;
    /**
     * Cleared by resetState and filled by JcoBridge.createTransactionId; its length decides in
     * invokeRfc whether a new id is created or the call is rejected.
     */
    protected TextBuffer transactionId;
    /**
     * Starts at -1; the IntType option accepts only 0 or 1, and the value is copied into every new
     * DataTable and into the FieldValue objects getColumns builds.
     */
    protected int intType;
    protected boolean nonUnicodeMode;
    protected boolean includeColumnStr;
    /**
     * Set to 1 while the function-interface query runs and afterwards to the number of 'T' rows
     * found; passed to JcoBridge.callFunction.
     */
    protected int functionParamCount;
    public ConnectionState connectionState;
    protected boolean includeTableRowData;
    /**
     * Chooses how getConnectionKey builds its key: from the destination properties when true, from
     * this object's hashCode when false. resetState sets it back to false.
     */
    protected boolean limitDestinationCount;
    /**
     * The input and export contexts are passed to clearSavedState after each call and on reset;
     * these objects and tableContext are handed on to the executeCall hooks.
     */
    protected Object inputContext;
    protected Object exportContext;
    protected Object tableContext;
    /**
     * Non-null means connected: JcoBridge.connect is expected to set it, isConnected tests it, and
     * disconnectJco sets it back to null.
     */
    public Object jcoConnection;
    protected Object systemContext;
    /**
     * Cached after the first successful class lookup so loadJcoLibrary looks the class up at most
     * once per object.
     */
    private boolean libraryLoaded;

    /**
     * Produces a string key of the form "SAP-<number>". With limitDestinationCount set, two
     * objects whose destination properties hold the same keys and values, read in the same order,
     * get the same key; otherwise each object's own hashCode makes the key.
     */
    public String getConnectionKey()
    {
        String suffix;
        Properties properties;
        PropertyIterator propertyIterator;
        if(limitDestinationCount) {
            // Key built from the hash codes of the destination properties
            properties = JcoBridge.destinations.getProperties(this, false);
            propertyIterator = PropertyUtil.iterator(properties);
            // Appends "_<key hash>_<value hash>" for each property in iterator order; for a single
            // property a=b the suffix is "_97_98", since "a".hashCode() is 97 and "b".hashCode()
            // is 98, and the key is "SAP-" plus that suffix's hashCode.
            for(suffix = ""; propertyIterator.moveNext(); suffix = suffix + "_" + propertyIterator.current().hashCode() + "_" + PropertyUtil.getProperty(properties, propertyIterator.current()).hashCode());
            return "SAP-" + suffix.hashCode();
        } else {
            return "SAP-" + hashCode();
        }
    }

    /**
     * Sets each field to a start value, then calls resetState(false), which clears the
     * collections, sets includeTableRowData and limitDestinationCount, and runs the onReset hook
     * during construction, before any subclass field initializers have run.
     */
    public RfcFunction(Object owner, Object context)
    {
        super(owner, context);
        parseTables = true;
        currentTableIndex = -1;
        timeout = DEFAULT_TIMEOUT;
        connectionParams = new ConnectionParameters();
        attributes = new FunctionAttributes();
        tables = new Vector();
        requestParams = new Vector();
        responseParams = new Vector();
        transactionMode = MODE_DIRECT;
        transactionId = new TextBuffer();
        intType = -1;
        nonUnicodeMode = false;
        includeColumnStr = false;
        functionParamCount = 0;
        connectionState = NOT_CONNECTED;
        libraryLoaded = false;
        // The false argument skips the disconnect step, since no connection can exist yet; the two
        // assignments after it set the same values the field initializers above already gave.
        resetState(false);
        transactionMode = MODE_DIRECT;
        nonUnicodeMode = false;
    }

    public ConnectionParameters getConnectionParams()
    {
        return connectionParams;
    }

    public FunctionAttributes getAttributes()
    {
        return attributes;
    }

    public Vector getRequestParams()
    {
        return requestParams;
    }

    public Vector getResponseParams()
    {
        return responseParams;
    }

    public void setConnectionParams(ConnectionParameters connectionparameters)
    {
        connectionParams = connectionparameters;
    }

    public void setTimeout(int timeout, boolean bWebServers)
    {
        this.timeout = timeout;
    }

    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Returns NO_ERROR for MODE_DIRECT or MODE_INDIRECT; any other value leaves the mode unchanged
     * and throws with ERROR_ALIGNMENT.
     */
    public int setTransactionMode(int newMode)
    {
        if(newMode == MODE_DIRECT || newMode == MODE_INDIRECT) {
            transactionMode = newMode;
            return NO_ERROR;
        } else {
            throw new RfcException(ERROR_ALIGNMENT, "Invalid TransactionMode.");
        }
    }

    public int getTransactionMode()
    {
        return transactionMode;
    }

    /**
     * Accepts only the empty string, which clears the id, or an id of exactly 24 characters;
     * anything else throws with ERROR_CONVERSION. The return value comes from TextBuffer.setText.
     */
    public int setTransactionId(String transactionId)
    {
        if(transactionId.equals("") || transactionId.length() == TRANS_ID_MARKER_LENGTH - 1) {
            return this.transactionId.setText(transactionId); 
        } else {
            throw new RfcException(ERROR_CONVERSION, "Invalid transaction id, the length of transaction id must be " + (TRANS_ID_MARKER_LENGTH - 1) + ".");
        }
    }

    public String getTransactionId()
    {
        return transactionId.getText();
    }

    public boolean isColumnStrIncluded()
    {
        return includeColumnStr;
    }

    public void setColumnStrIncluded(boolean columnStrIncluded)
    {
        includeColumnStr = columnStrIncluded;
    }

    public boolean isParseTables()
    {
        return parseTables;
    }

    public boolean isIncludeTableRowData()
    {
        return includeTableRowData;
    }

    /**
     * Does no bounds check; callers run checkCurrentTable first, because with the index at -1
     * Vector.get throws ArrayIndexOutOfBoundsException.
     */
    protected DataTable getCurrentTable()
    {
        return (DataTable)tables.get(currentTableIndex);
    }

    protected boolean checkCurrentTable(boolean dontThrow)
    {
        return checkTableIndex(currentTableIndex, dontThrow);
    }

    /**
     * A valid index lies in 0 to size-1. When dontThrow is set an invalid index gives false;
     * otherwise it throws with ERROR_INDEX_BOUNDS.
     */
    protected boolean checkTableIndex(int index, boolean dontThrow)
        throws RfcException
    {
        if(index < 0 || index >= tables.size()) {
            if(!dontThrow) {
                throw new RfcException(ERROR_INDEX_BOUNDS, "Invalid Table Index (out of bounds).");
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int getTableCount()
    {
        return tables.size();
    }

    public int getCurrentTableIndex()
    {
        return currentTableIndex;
    }

    /**
     * Returns -1 when no valid table is selected, where the name and text getters below return "".
     */
    public int getCurrentTableWidth()
    {
        if(checkCurrentTable(true)) {
            return getCurrentTable().getLineLength();
        } else {
            return -1;
        }
    }

    public String getCurrentTableName()
    {
        if(checkCurrentTable(true)) {
            return getCurrentTable().getTableName();
        } else {
            return "";
        }
    }

    public String getCurrentTableText()
    {
        if(checkCurrentTable(true)) {
            return getCurrentTable().getLabel();
        } else {
            return "";
        }
    }

    /**
     * An index at or past the table count throws with ERROR_INDEX_BOUNDS.
     */
    public DataTable getTable(int tableIndex)
    {
        if(tableIndex < getTableCount()) {
            return (DataTable)tables.elementAt(tableIndex);
        } else {
            throw new RfcException(ERROR_INDEX_BOUNDS, "Invalid Table Index (out of bounds).");
        }
    }

    public void setTableCount(int iNewSize)
    {
        resizeTables(iNewSize, false);
    }

    /**
     * Shrinking truncates the Vector, dropping tables from the end. Growing appends new DataTables
     * set up with the inherited unicode flag, the current intType and the given raw-mode flag, so
     * tables added earlier keep the settings they were created with.
     */
    protected void resizeTables(int newSize, boolean disablePadding)
    {
        if(newSize <= tables.size()) {
            tables.setSize(newSize);
        } else {
            // Counts down from the number of missing tables; for a size of 2 and newSize 5 it
            // appends three tables.
            for(int addCount =  newSize - tables.size(); addCount-- > 0;) {
                DataTable table = new DataTable();
                table.setUnicode(unicode);
                table.setIntType(intType);
                table.setRawMode(disablePadding);
                tables.addElement(table);
            }

        }
    }

    /**
     * Throws on an invalid index before changing anything. The row cursor then goes to row 0 if
     * the newly selected table has rows, or to NO_INDEX if it has none; a table with 3 rows gives
     * 0 and an empty table gives -1.
     */
    public void setCurrentTableIndex(int index)
    {
        checkTableIndex(index, false);
        currentTableIndex = index;
        currentRowIndex = getCurrentRowCount() <= 0 ? NO_INDEX : 0;
    }

    /**
     * The current-table setters below all throw with ERROR_INDEX_BOUNDS when no valid table is
     * selected, instead of returning a fallback.
     */
    public void setCurrentTableWidth(int width)
    {
        checkCurrentTable(false);
        getCurrentTable().setLineLength(width);
    }

    public void setCurrentTableName(String name)
    {
        checkCurrentTable(false);
        getCurrentTable().setTableName(name);
    }

    public void setCurrentTableLabel(String label)
    {
        checkCurrentTable(false);
        getCurrentTable().setLabel(label);
    }

    /**
     * Checks the table cursor first, then has the table check the row index.
     */
    public void checkRow(int rowIndex)
    {
        checkCurrentTable(false);
        getCurrentTable().checkRowIndex(rowIndex);
    }

    public void setCurrentRowLimit(int rowCount)
    {
        checkCurrentTable(false);
        getCurrentTable().setRowCount(rowCount);
    }

    /**
     * NO_INDEX deselects the row without validation; any other value must pass checkRow or the
     * cursor stays where it was.
     */
    public void setCurrentRowPosition(int rowIndex)
    {
        if(rowIndex != NO_INDEX) {
            checkRow(rowIndex);
        }
        currentRowIndex = rowIndex;
    }

    /**
     * Throws when the row cursor is NO_INDEX or out of range, because checkRow runs before the
     * write.
     */
    public void setCurrentRowBytes(byte rowData[])
    {
        checkRow(currentRowIndex);
        getCurrentTable().setRowData(currentRowIndex, rowData, this);
    }

    public int getCurrentRowCount()
    {
        if(checkCurrentTable(true)) {
            return getCurrentTable().getRowCount();
        } else {
            return 0;
        }
    }

    public int getCurrentRow()
    {
        return currentRowIndex;
    }

    /**
     * Any RfcException from the table or row check is turned into EMPTY_BYTES, so an unselected
     * table, a NO_INDEX cursor and an out-of-range row all read as zero bytes.
     */
    public byte[] getCurrentRowBytes()
    {
        try {
            checkRow(currentRowIndex);
        } catch(RfcException ex) {
            return RfcFunction.EMPTY_BYTES;
        }
        return getCurrentTable().getRowData(currentRowIndex, this);
    }

    /**
     * With no row selected, returns a new Vector of FieldValue descriptors built from the current
     * table's column metadata, or an empty Vector if no table is selected. With a row selected,
     * returns that row's own field list and throws if the row is out of range.
     */
    public Vector getColumns()
    {
        Vector vector;
        if(currentRowIndex == NO_INDEX) {
            vector = new Vector();
            if(checkCurrentTable(true)) {
                DataTable table = getCurrentTable();
                for(int i = 0; i < table.getColumnCount(); i++) {
                    vector.add(new FieldValue(table.getColumnName(i), table.getColumnLength(i), table.getColumnType(i), intType, table.getColumnScale(i), table.getColumnOffset(i), unicode));
                }

            }
            return vector;
        } else {
            checkRow(currentRowIndex);
            return getCurrentTable().getRowObject(currentRowIndex).getFields();
        }
    }

    private void storeRowData(String tableName, byte rowData[], int numColumns)
    {
        onBytesParameter(tableName, rowData);
    }

    public void onBytesParameter(String tableName, byte rowData[])
    {
    }

    public void onStringParameter(String tableName, String fieldName, int type, int length, byte value[])
    {
    }

    public void onIntParameter(String name, int type, int length, byte value[])
    {
    }

    /**
     * Tests only the JCo connection handle, not connectionState.
     */
    public boolean isConnected()
    {
        return !(jcoConnection == null);
    }

    /**
     * Refreshes the inherited useSoap and unicode flags from the connection type, then connects
     * only when the type equals CONNECTION_TYPE_JCO (4); any other type throws with code -1.
     */
    public void connect()
    {
        updateConnectionType();
        if(connectionParams.getConnectionType() != CONNECTION_TYPE_JCO) {
            throw new RfcException(-1, "Invalid connection type. Only SOAP and Java Connector are supported on this platform.");
        } else {
            connectJco();
            return;
        }
    }

    /**
     * Returns NO_ERROR only when fetchTableInfoJco completes; its exceptions propagate, but the
     * finally block still restores parseTables.
     */
    public int fetchTableInfoQuietly()
    {
        boolean oldParseTables;
        oldParseTables = parseTables;
        try {
            parseTables = true;
            fetchTableInfoJco();
            return NO_ERROR;
        } finally {
            parseTables = oldParseTables;
        }
    }

    /**
     * Uses the same connection-type check as connect before asking JcoBridge for a ticket.
     */
    public void generateSsoTicket()
    {
        updateConnectionType();
        if(connectionParams.getConnectionType() != CONNECTION_TYPE_JCO) {
            throw new RfcException(-1, "Invalid connection type. Only Java Connector are supported to generate SSO ticket.");
        } else {
            fetchSsoTicket();
            return;
        }
    }

    public void disconnect()
    {
        disconnectJco();
    }

    /**
     * Reports through onCallError with ERROR_ROW_OVERFLOW whatever option name is passed.
     */
    public void setUnsupportedOption(String optionName)
    {
        onCallError(ERROR_ROW_OVERFLOW, "This function is not available when using the Java Connector.");
    }

    public int fetchAttributes()
        throws RfcException
    {
        fetchAttributesJco();
        return NO_ERROR;
    }

    public int reset()
    {
        return resetState(true);
    }

    /**
     * Returns per-call state to defaults: settings, attributes, tables, parameter lists, both
     * cursors, the transaction id and the saved contexts, then runs onReset. The disconnect comes
     * before connectionParams.clear() because the type check reads those parameters.
     */
    private int resetState(boolean disconnectIfJco)
    {
        if(disconnectIfJco && getConnectionParams().getConnectionType() == CONNECTION_TYPE_JCO) {
            disconnect();
        }
        connectionParams.clear();
        attributes.reset();
        tables.clear();
        responseParams.clear();
        requestParams.clear();
        currentTableIndex = -1;
        currentRowIndex = -1;
        transactionId.clear();
        clearSavedState(inputContext);
        clearSavedState(exportContext);
        onReset();
        parseTables = true;
        timeout = DEFAULT_TIMEOUT;
        functionParamCount = 0;
        includeTableRowData = true;
        limitDestinationCount = false;
        return NO_ERROR;
    }

    public void close()
        throws RfcException
    {
    }

    protected void addRequestParam(String name, String optional, int bbpTableIndex)
    {
        requestParams.addElement(new BapiParameter(name, optional, bbpTableIndex));
    }

    protected void addResponseParam(String name, String optional, int bbpTableIndex)
    {
        responseParams.addElement(new BapiParameter(name, optional, bbpTableIndex));
    }

    protected void addRequestParamDetailed(String name, String value, String structureName, int type, int decimals, int length, String text)
    {
        requestParams.addElement(new BapiParameter(name, value, structureName, type, decimals, length, text));
    }

    protected void addResponseParamDetailed(String name, String value, String structureName, int type, int decimals, int length, String text)
    {
        responseParams.addElement(new BapiParameter(name, value, structureName, type, decimals, length, text));
    }

    /**
     * When saveResults is set, the metadata query is run and parsed locally by
     * fetchFunctionInterface, with lateLoaded passed on as its third argument; otherwise JcoBridge
     * fills in the function info.
     */
    public void getFunctionInfo(String functionName, boolean saveResults, boolean lateLoaded)
    {
        boolean oldParseTables = parseTables;
        try {
            parseTables = true;
            if(saveResults) {
                fetchFunctionInterface(functionName, true, lateLoaded);
            } else {
                fetchFunctionInfoJco(functionName);
            }
        } finally {
            parseTables = oldParseTables;
        }
    }

    /**
     * Calls through JcoBridge with the current parameter lists, tables, transaction mode and id.
     */
    public int invoke(String functionName, boolean skipTransaction, boolean throwOnError)
    {
        return invokeJco(functionName);
    }

    /**
     * Each recognised option name either returns its current value as a string (a get) or applies
     * the option's value and returns "" (a set); options not matched fall through to the
     * superclass.
     */
    @Override
    protected String handleParameter(ConfigEntry connectionOption)
    {
        // Booleans here come back as "True"/"False", while NonUnicodeMode, IncludeColumnStr and
        // SncMode use string concatenation and come back as "true"/"false".
        if(connectionOption.matches("ParseTables")) {
            if(connectionOption.isGet()) {
                return parseTables ? "True" : "False";
            }
            parseTables = connectionOption.getBoolean();
            return "";
        }
        // Values other than 0 or 1 are rejected with an exception, leaving intType unchanged.
        if(connectionOption.matches("IntType")) {
            if(connectionOption.isGet()) {
                return "" + intType;
            }
            int newType = connectionOption.getInt();
            if(newType != 0 && newType != 1){
                throw new RfcException(ERROR_LIBRARY_MISSING, "Invalid int type value.");
            }
            intType = newType;
            return "";
        }
        if(connectionOption.matches("MessageServer")) {
            if(connectionOption.isGet()) {
                return connectionParams.getMsHost();
            }
            connectionParams.setMsHost(connectionOption.getString());
            return "";
        }
        if(connectionOption.matches("MessageServerService")) {
            if(connectionOption.isGet()) {
                return connectionParams.getMsServ();
            }
            connectionParams.setMsServ(connectionOption.getString());
            return "";
        }
        if(connectionOption.matches("SystemID")) {
            if(connectionOption.isGet()) {
                return connectionParams.getR3Name();
            }
            connectionParams.setR3Name(connectionOption.getString());
            return "";
        }
        if(connectionOption.matches("Group")) {
            if(connectionOption.isGet()) {
                return connectionParams.getGroup();
            }
            connectionParams.setGroup(connectionOption.getString());
            return "";
        }
        if(connectionOption.matches("SncName")) {
            if(connectionOption.isGet()) {
                return connectionParams.getSncMyName();
            }
            connectionParams.setSncMyName(connectionOption.getString());
            return "";
        }
        if(connectionOption.matches("SncQop")) {
            if(connectionOption.isGet()) {
                return "" + connectionParams.getSncQop();
            }
            connectionParams.setSncQop(connectionOption.getInt());
            return "";
        }
        if(connectionOption.matches("SncMode")) {
            if(connectionOption.isGet()) {
                return "" + connectionParams.isSncEnabled();
            }
            connectionParams.setSncEnabled(connectionOption.getBoolean());
            return "";
        }
        if(connectionOption.matches("SncPartnerName")) {
            if(connectionOption.isGet()) {
                return "" + connectionParams.getSncPartnerName();
            }
            connectionParams.setSncPartnerName(connectionOption.getString());
            return "";
        }
        if(connectionOption.matches("SncLibPath")) {
            if(connectionOption.isGet()) {
                return connectionParams.getSncLib();
            }
            connectionParams.setSncLib(connectionOption.getString());
            return "";
        }
        if(connectionOption.matches("SSOTicket")) {
            if(connectionOption.isGet()) {
                return connectionParams.getSsoTicket();
            }
            connectionParams.setSsoTicket(connectionOption.getString());
            return "";
        }
        // Only a get has an effect: it generates a ticket through generateSsoTicket and returns
        // "".
        if(connectionOption.matches("GetSSOTicket")) {
            if(connectionOption.isGet()) {
                generateSsoTicket();
            }
            return "";
        }
        int index;
        // Read-only: a set returns "" and changes nothing, and an index at or past the list size
        // also yields "".
        if(connectionOption.matches("RequestParamText")) {
            index = connectionOption.getIndex();
            if(connectionOption.isGet()) {
                if(index >= requestParams.size()) {
                    return "";
                }
                return ((BapiParameter)requestParams.get(index)).getText();
            } else {
                return "";
            }
        }
        if(connectionOption.matches("ResponseParamText")) {
            index = connectionOption.getIndex();
            if(connectionOption.isGet()) {
                if(index >= responseParams.size()){
                    return "";
                }
                return ((BapiParameter)responseParams.get(index)).getText();
            } else {
                return "";
            }
        }
        if(connectionOption.matches("NonUnicodeMode")) {
            if(connectionOption.isGet()) {
                return "" + nonUnicodeMode;
            }
            nonUnicodeMode = connectionOption.getBoolean();
            return "";
        }
        if(connectionOption.matches("IncludeColumnStr")) {
            if(connectionOption.isGet()) {
                return "" + isColumnStrIncluded();
            }
            setColumnStrIncluded(connectionOption.getBoolean());
            return "";
        }
        // Read-only: an index outside the current column list yields "" for both get and set; the
        // column list is built by getColumns, so its contents depend on whether a row is selected.
        if(connectionOption.matches("ColumnStr")) {
            index = connectionOption.getIndex();
            if(index < 0 || index >= getColumns().size()) {
                return "";
            }
            FieldValue fieldValue = (FieldValue)getColumns().get(index);
            if(connectionOption.isGet()) {
                return fieldValue.getStringValue();
            }
            return "";
        }
        if(connectionOption.matches("IncludeTableRowData")) {
            if(connectionOption.isGet()) {
                return includeTableRowData ? "True" : "False";
            }
            includeTableRowData = connectionOption.getBoolean();
            return "";
        }
        // Stores the option's raw string, not the getString form the other string options use.
        if(connectionOption.matches("X509Cert")) {
            if(connectionOption.isGet()) {
                return connectionParams.getX509Cert();
            }
            connectionParams.setCertificate(connectionOption.getRawString());
            return "";
        }
        if(connectionOption.matches("JcoType")) {
            if(connectionOption.isGet()) {
                return connectionParams.getJcoType();
            }
            connectionParams.setJcoType(connectionOption.getRawString());
            return "";
        }
        if(connectionOption.matches("LimitDestinationCount")) {
            if(connectionOption.isGet()) {
                return limitDestinationCount ? "True" : "False";
            }
            limitDestinationCount = connectionOption.getBoolean();
            return "";
        } else {
            return super.handleParameter(connectionOption);
        }
    }

    /**
     * Connection types other than the three listed leave useSoap and unicode as they were.
     */
    protected void updateConnectionType()
    {
        int mode = connectionParams.getConnectionType();
        if(mode == ConnectionParameters.CONNECTION_TYPE_CLASSIC) {
            useSoap = false;
            unicode = false;
        } else if(mode == ConnectionParameters.CONNECTION_TYPE_CLASSIC_UNICODE) {
            useSoap = false;
            unicode = true;
        } else if(mode == ConnectionParameters.CONNECTION_TYPE_NETWEAVER) {
            useSoap = true;
            unicode = false;
        }
    }

    protected int createTransactionId()
    {
        createTransactionIdJco();
        return NO_ERROR;
    }

    int getTypeCode(char typeCode)
    {
        return DataTable.typeCode(typeCode);
    }

    /**
     * Queries the remote function RFC_GET_FUNCTION_INTERFACE for functionName and rebuilds
     * requestParams, responseParams and tables from the PARAMS table it returns. giveRetries
     * decides the direction: when it is true, 'E' rows become response parameters and 'I' rows
     * become request parameters; when it is false, the two are swapped.
     */
    protected void fetchFunctionInterface(String functionName, boolean giveRetries, boolean giveExceptions)
    {
        trace("Start get function info using Classic RFC SDK.");
        responseParams.clear();
        requestParams.clear();
        tables.clear();
        // These two entries become the request parameters of the metadata call itself; they are
        // cleared again once the result has been read.
        addRequestParam("FUNCNAME", functionName, 0);
        addRequestParam("NONE_UNICODE_LENGTH", "X", 0);
        DataTable table = new DataTable();
        table.setRawMode(false);
        table.setUnicode(unicode);
        table.setIntType(intType);
        table.setTableName("PARAMS");
        // In Unicode mode each character column is twice as wide as its non-Unicode counterpart
        // (PARAMETER is 60 bytes instead of 30), while the four 'I' columns stay 4 bytes. Offsets
        // are contiguous: PARAMTEXT at 242 plus 158 ends at 400, inside the 404-byte line.
        if(unicode) {
            table.setLineLength(404);
            table.defineColumn("PARAMCLASS", 0, 2, 'C');
            table.defineColumn("PARAMETER", 2, 60, 'C');
            table.defineColumn("TABNAME", 62, 60, 'C');
            table.defineColumn("FIELDNAME", 122, 60, 'C');
            table.defineColumn("EXID", 182, 2, 'C');
            table.defineColumn("POSITION", 184, 4, 'I');
            table.defineColumn("OFFSET", 188, 4, 'I');
            table.defineColumn("INTLENGTH", 192, 4, 'I');
            table.defineColumn("DECIMALS", 196, 4, 'I');
            table.defineColumn("DEFAULT", 200, 42, 'C');
            table.defineColumn("PARAMTEXT", 242, 158, 'C');
        } else {
            // Non-Unicode layout: PARAMTEXT at 129 plus 79 ends at 208, inside the 212-byte line.
            table.setLineLength(212);
            table.defineColumn("PARAMCLASS", 0, 1, 'C');
            table.defineColumn("PARAMETER", 1, 30, 'C');
            table.defineColumn("TABNAME", 31, 30, 'C');
            table.defineColumn("FIELDNAME", 61, 30, 'C');
            table.defineColumn("EXID", 91, 1, 'C');
            table.defineColumn("POSITION", 92, 4, 'I');
            table.defineColumn("OFFSET", 96, 4, 'I');
            table.defineColumn("INTLENGTH", 100, 4, 'I');
            table.defineColumn("DECIMALS", 104, 4, 'I');
            table.defineColumn("DEFAULT", 108, 21, 'C');
            table.defineColumn("PARAMTEXT", 129, 79, 'C');
        }
        // PARAMS is the single table parameter of the metadata call, and it must sit at index 0
        // and be selected, because the result is read back from tables.elementAt(0).
        functionParamCount = 1;
        tables.addElement(table);
        setCurrentTableIndex(0);
        try {
            // Any call failure is rethrown with the same error code and a message naming the
            // function that was being queried.
            invoke("RFC_GET_FUNCTION_INTERFACE", true, giveExceptions);
        } catch(RfcException ex) {
            throw new RfcException(ex.getErrorCode(), "Error retrieving function interface: " + functionName + ". (" + ex.getMessage() + ").");
        }
        DataTable itable = (DataTable)tables.elementAt(0);
        if(itable == null) {
            throw new RfcException(ERROR_TABLE_LOOKUP, "Error retrieving function interface.");
        }
        responseParams.clear();
        requestParams.clear();
        Vector tableParamNames = new Vector();
        Vector tableParamStructs = new Vector();
        IntList requestTableIndexes = new IntList();
        IntList responseTableIndexes = new IntList();
        // Rows with a null row object raise ERROR_TABLE_LOOKUP, and the charAt(0) reads assume
        // PARAMCLASS is non-empty.
        for(int j = 0; j < itable.getRowCount(); j++) {
            ResultRow row = itable.getRowObject(j);
            if(row == null) {
                throw new RfcException(ERROR_TABLE_LOOKUP, "Error extracting rows from table.");
            }
            char paramClass = row.getValue("PARAMCLASS").charAt(0);
            // A PARAMCLASS of 'X' ends the scan; rows after it are never read.
            if(paramClass == 'X') {
                break;
            }
            String exid = row.getValue("EXID");
            // Rows with an empty EXID are skipped entirely, including 'T' rows.
            if(textLength(exid) != 0) {
                int iExid = getTypeCode(exid.charAt(0));
                String parameter = row.getValue("PARAMETER").trim();
                String tabname = row.getValue("TABNAME").trim();
                int decimals = parseNumber(row.getValue("DECIMALS"));
                int intlength = parseNumber(row.getValue("INTLENGTH"));
                String paramtext = row.getValue("PARAMTEXT").trim();
                if(paramClass == 'E' ) {
                    if(giveRetries) {
                        addResponseParamDetailed(parameter, "", tabname, iExid, decimals, intlength, paramtext);
                        // The index of a parameter with type code 0x11 or 5 is recorded so a table
                        // can be created and linked to it after the scan.
                        if((iExid == 0x11 || iExid == 5)) {
                            responseTableIndexes.add(responseParams.size() - 1);
                        }
                    } else {
                        addRequestParamDetailed(parameter, "", tabname, iExid, decimals, intlength, paramtext);
                        if(iExid == 0x11 || iExid == 5) {
                            requestTableIndexes.add(requestParams.size() - 1);
                        }
                    }
                } else if(paramClass == 'I' ) {
                    if(giveRetries) {
                        addRequestParamDetailed(parameter, "", tabname, iExid, decimals, intlength, paramtext);
                        if(iExid == 0x11 || iExid == 5) {
                            requestTableIndexes.add(requestParams.size() - 1);
                        }
                    } else {
                        addResponseParamDetailed(parameter, "", tabname, iExid, decimals, intlength, paramtext);
                        if(iExid == 0x11 || iExid == 5) {
                            responseTableIndexes.add(responseParams.size() - 1);
                        }
                    }
                } else if(paramClass == 'T' ) {
                    tableParamNames.addElement(parameter);
                    tableParamStructs.addElement(tabname);
                }
            }
        }

        // Drops the PARAMS table so the tables created below start at index 0.
        setTableCount(0);
        for(int k = 0; k < tableParamNames.size(); k++) {
            // Table parameters come first in tables, in row order, followed by the tables for
            // recorded response parameters and then those for recorded request parameters.
            addFunctionTableParam((String)tableParamNames.elementAt(k), (String)tableParamStructs.elementAt(k), -1);
        }

        for(int j = 0; j < responseTableIndexes.size(); j++) {
            BapiParameter bp = (BapiParameter)responseParams.elementAt(responseTableIndexes.get(j));
            if(bp.getType() == 0x11 || bp.getType() == 0x05) {
                addFunctionTableParam(bp.getName(), bp.getStructureName(), -1);
                // Relies on addFunctionTableParam having just appended exactly one table, since
                // the last element is taken to be the new one; the parameter's tableIndex is then
                // pointed at it.
                int lastTableIndex = tables.size() - 1;
                DataTable lastTable = (DataTable)tables.elementAt(lastTableIndex);
                if(bp.getType() == 0x11) {
                    // A parameter of type 0x11 gets a table fixed at one row; type 5 keeps its
                    // default row count.
                    lastTable.setRowCount(1);
                }
                bp.tableIndex = lastTableIndex;
            }
        }

        for(int j = 0; j < requestTableIndexes.size(); j++) {
            BapiParameter bp = (BapiParameter)requestParams.elementAt(requestTableIndexes.get(j));
            if(bp.getType() == 0x11 || bp.getType() == 0x05) {
                addFunctionTableParam(bp.getName(), bp.getStructureName(), -1);
                int lastTableIndex = tables.size() - 1;
                DataTable lastTable = (DataTable)tables.elementAt(lastTableIndex);
                if(bp.getType() == 0x11) {
                    lastTable.setRowCount(1);
                }
                bp.tableIndex = lastTableIndex;
            }
        }

        // Counts only the 'T' rows, not the tables added for structure-typed parameters.
        functionParamCount = tableParamNames.size();
        if(getTableCount() == 0) {
            currentTableIndex = -1;
        } else {
            currentTableIndex = 0;
        }
        trace("Get function info done using Classic RFC SDK.");
    }

    /**
     * Returns 0 and appends nothing; fetchFunctionInterface depends on overrides appending one
     * DataTable per call.
     */
    protected int addFunctionTableParam(String tableName, String structureName, int bbpTableIndex)
    {
        return 0;
    }

    /**
     * Called on inputContext and exportContext after every call, after a failed call, and in
     * resetState.
     */
    protected void clearSavedState(Object ContextInfo)
    {
    }

    /**
     * invokeRfc calls these three hooks in this order before the call runs, and only after the
     * transaction id has been checked or created.
     */
    protected void prepareCall()
    {
    }

    protected void prepareParams()
    {
    }

    protected void prepareTransaction()
    {
    }

    protected void onReset()
    {
    }

    protected void onCallDone()
    {
    }

    /**
     * invokeRfc builds its failure exception through this method, so an override can change the
     * exception it throws.
     */
    protected RfcException createException(int errorNumber, String errorText)
    {
        return new RfcException(errorNumber, errorText);
    }

    protected void onResultsReady()
    {
    }

    protected void onCallFinished()
    {
    }

    protected void onCallEvent(String text, String functionName, int errorNumber)
    {
    }

    protected void onCallEnd(String text, String functionName, int errorNumber)
    {
    }

    protected void onCallFailed(String text, String functionName, int errorNumber)
    {
    }

    protected void onCallRetry(String text, String functionName, int errorNumber)
    {
    }

    /**
     * Runs one call through the executeCall hooks. It refuses to run while not connected, makes
     * sure a transaction id exists when one is needed, runs the prepare hooks, calls in direct or
     * transactional form, and then either runs the result hooks or cleans up, optionally
     * reconnects, and throws.
     */
    private int invokeRfc(String functionName, boolean skipTransaction, boolean reconnectOnError)
        throws RfcException
    {
        if(connectionState == NOT_CONNECTED) {
            throw new RfcException(ERROR_CALL_STATE, "Not connected to SAP system.");
        }
        trace("Start call function using Classic RFC SDK.");
        // Applies only when the transaction is not skipped and the mode is indirect. An id of
        // length 25 passes unchanged, an empty id leads to a new one from createTransactionId, and
        // any other length, say 10, throws with ERROR_CONVERSION.
        if(!skipTransaction && transactionId.length() != TRANS_ID_MARKER_LENGTH && transactionMode == MODE_INDIRECT) {
            if(transactionId.length() != 0) {
                TextBuffer text = new TextBuffer();
                text.append("Invalid transaction id, the length of transaction id must be ");
                text.append(TRANS_ID_MARKER_LENGTH);
                text.append(".");
                throw new RfcException(ERROR_CONVERSION, text.getText());
            }
            createTransactionId();
        }
        prepareCall();
        prepareParams();
        prepareTransaction();
        String exceptionText = null;
        ReturnCode status = ReturnCode.OK;
        // Any mode other than MODE_DIRECT takes the transactional route, unless skipTransaction is
        // set.
        if(!skipTransaction && transactionMode != MODE_DIRECT) {
            char transId[] = transactionId.getText().toCharArray();
            onCallEvent("IndirectCallFunction", functionName, 0);
            long startTime = 0;
            if(isTimingEnabled()) {
                startTime = getTimestamp();
            }
            status = executeIndirectCall(connectionState, functionName, inputContext, tableContext, transId);
            // The second step runs only if the first returned OK, so a failed first step is
            // reported without it.
            if(status == ReturnCode.OK) {
                status = executeTransactionCall(connectionState, transId);
            }
            if(isTimingEnabled()) {
                logTiming("Classic RFC Invoke Function ", functionName, getTimestamp() - startTime);
            }
            trace("RfcIndirectCallFunction is done using Classic RFC SDK.");
        } else {
            onCallEvent("CallFunction", functionName, 0);
            long startTime = 0;
            if(isTimingEnabled()) {
                startTime = getTimestamp();
            }
            status = executeCall(connectionState, functionName, inputContext, exportContext, tableContext, exceptionText);
            if(isTimingEnabled()) {
                logTiming("Classic RFC Invoke Function ", functionName, getTimestamp() - startTime);
            }
            onCallEvent("CallFunction", functionName, 1);
            trace("RfcCallReceive is done using Classic RFC SDK.");
        }
        // On failure the saved contexts are cleared and onReset runs before the exception is
        // thrown, so no partial state from this call stays behind.
        if(status != ReturnCode.OK) {
            TextBuffer tb = new TextBuffer();
            tb.setText("Error calling function '");
            tb.append(functionName);
            tb.append("'");
            if(exceptionText != null) {
                tb.append(" (SAP exception: ");
                tb.append(exceptionText);
                tb.append(")");
            }
            RfcException rfcException = createException(ERROR_ROW_OVERFLOW, tb.getText());
            clearSavedState(inputContext);
            clearSavedState(exportContext);
            onReset();
            trace("Rfc function invoking failed.");
            // Reconnects only when the caller asked for it and the connection type is not SOAP;
            // the exception built earlier is still thrown after reconnecting.
            if(connectionParams.getConnectionType() != ConnectionParameters.CONNECTION_TYPE_SOAP && reconnectOnError){
                trace("Rfc function invoking failed, reconnect: close connection.");
                disconnect();
                trace("Rfc function invoking failed, reconnect: open connection.");
                connect();
            }
            throw rfcException;
        }
        // The result hooks run in this order and only on success, before the saved contexts are
        // cleared.
        onResultsReady();
        onCallFinished();
        onCallDone();
        clearSavedState(inputContext);
        clearSavedState(exportContext);
        trace("Call function done using Classic RFC SDK.");
        return NO_ERROR;
    }

    protected int setUpFunction(String functionName)
    {
        return NO_ERROR;
    }

    protected ReturnCode executeCall(ConnectionState connectionState, String functionName, Object inputContext, Object exportContext, Object tableContext, String exceptionText)
    {
        return ReturnCode.OK;
    }

    protected ReturnCode executeIndirectCall(ConnectionState connectionState, String functionName, Object inputContext, Object tableContext, char transId[])
    {
        return ReturnCode.OK;
    }

    protected ReturnCode executeTransactionCall(ConnectionState connectionState, char transId[])
    {
        return ReturnCode.OK;
    }

    /**
     * Checks that the JCo Environment class can be loaded; Class.forName also initialises it. A
     * missing class throws with ERROR_LIBRARY_MISSING, and because the flag is set only on
     * success, the check is repeated on each later call.
     */
    private void loadJcoLibrary()
    {
        if(libraryLoaded) {
            return;
        }
        try {
            Class.forName("com.sap.conn.jco.ext.Environment");
            libraryLoaded = true;
        } catch(ClassNotFoundException ex1) {
            throw new RfcException(ERROR_LIBRARY_MISSING, "SAP JCo library not found: verify the correct jar file is present.");
        }
    }

    private void fetchSsoTicket()
    {
        loadJcoLibrary();
        JcoBridge.createSsoTicket(this);
    }

    /**
     * JcoBridge.connect is expected to store a handle in jcoConnection; a null handle after it
     * returns is reported as ERROR_PARAM_TYPE.
     */
    private void connectJco()
    {
        trace("Start connecting to server using JCo.");
        loadJcoLibrary();
        JcoBridge.connect(this);
        if(jcoConnection == null) {
            throw new RfcException(ERROR_PARAM_TYPE, "Unable to connect to SAP system");
        } else {
            trace("Connected to server using JCo.");
            return;
        }
    }

    /**
     * Does nothing when not connected, so it can be called repeatedly; the handle is cleared after
     * the bridge call returns.
     */
    private void disconnectJco()
    {
        if(jcoConnection == null) {
            return;
        } else {
            trace("Start disconnecting from server using JCo.");
            loadJcoLibrary();
            JcoBridge.disconnect(this);
            jcoConnection = null;
            trace("Disconnected from server using JCo.");
            return;
        }
    }

    private void fetchAttributesJco()
    {
        trace("Start get attributes using JCo.");
        loadJcoLibrary();
        JcoBridge.getAttributes(jcoConnection, attributes);
        trace("Get attributes done using JCo.");
    }

    private void fetchFunctionInfoJco(String functionName)
    {
        trace("Start get function info using JCo.");
        loadJcoLibrary();
        JcoBridge.getFunctionInfo(functionName, this);
        trace("Get function info done using JCo.");
    }

    private void createTransactionIdJco()
    {
        trace("Start create transaction id using JCo.");
        loadJcoLibrary();
        JcoBridge.createTransactionId(jcoConnection, transactionId);
        trace("Create transaction id finished using JCo.");
    }

    private int invokeJco(String functionName)
    {
        trace("Start call function using JCo.");
        loadJcoLibrary();
        JcoBridge.callFunction(functionName, this, jcoConnection, systemContext, transactionMode, transactionId, requestParams, responseParams, tables, functionParamCount);
        trace("Call function done using JCo.");
        return NO_ERROR;
    }

    /**
     * Passes the current table's label as the name to look up, along with the current table and
     * the whole list; with no table selected, getCurrentTable throws before the bridge is reached.
     */
    private void fetchTableInfoJco()
    {
        trace("Start get table info using JCo.");
        loadJcoLibrary();
        JcoBridge.getTableInfo(getCurrentTableText(), jcoConnection, getCurrentTable(), tables);
        trace("Get table info done using JCo.");
    }

    /**
     * Runs once when the class loads, so NOT_CONNECTED is set before any constructor assigns it to
     * connectionState.
     */
    static 
    {
        NOT_CONNECTED = ConnectionState.INVALID;
    }

    /**
     * This method and the three below are aliases for setCurrentTableIndex, getCurrentRowCount,
     * setCurrentRowLimit and getConnectionKey, with the same checks and results.
     */
    public void selectTable(int index)
    {
        setCurrentTableIndex(index);
    }

    public int getTableRowCount()
    {
        return getCurrentRowCount();
    }

    public void setTableRowCount(int rows)
    {
        setCurrentRowLimit(rows);
    }

    public String getConnectionName()
    {
        return getConnectionKey();
    }
}
