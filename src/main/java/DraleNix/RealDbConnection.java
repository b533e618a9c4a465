/*
 * Implements a JDBC-backed data connection that subclasses specialize through abstract hooks for
 * the product name, the connection string, the driver adapter and the query listener.
 * openConnection is reached through open or lazily through ensureOpen. It resolves settings,
 * builds the driver adapter, obtains the java.sql.Connection, and then creates the listener,
 * identifier casing and sys_datatypes type list that later calls depend on. execute renders or
 * passes through SQL, picks a plain, prepared or callable statement, binds values via
 * convertParamValue and setParameter, and wraps the outcome as an update count, result set or
 * callable result. Metadata calls turn DatabaseMetaData cursors into arrays through the read*
 * helpers, batches go to the inner BatchManager, and bulk transfer goes to a lazily made
 * BulkUpdateAction after capability checks against the keyword list.
 */
package DraleNix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds one JDBC connection at a time in connection. ownsConnection decides whether failures and
 * close() release it. currentStatement, lastTable and the lazily built helpers are per-instance
 * state that successive calls share.
 */
public abstract class RealDbConnection implements DataProvider,
        AttributeHolder, TransferManager, BatchHandler {

    /**
     * Default passed to OsUtils.parseNumber in buildTypeArgs, so an absent size, scale or maximum
     * scale enters the clamping and fallback branches as -1.
     */
    public static final int NO_VALUE = -1;

    public static final int FLAG_16 = 16;

    /**
     * Isolation codes exchanged by getTransactionIsolation and setTransactionIsolation; each maps
     * one-to-one to a JDBC Connection.TRANSACTION_* level.
     */
    public static final int ISOLATION_READ_UNCOMMITTED = 256;

    public static final int ISOLATION_READ_COMMITTED = 4096;

    public static final int ISOLATION_REPEATABLE_READ = 65536;

    public static final int ISOLATION_SERIALIZABLE = 1048576;

    public static final int FLAG_16777216 = 16777216;

    /**
     * Codes that getTypeCode returns for the matching TYPE_UNSIGNED_* names below.
     * normalizeTypeCode has no case for them, so it turns them into VARCHAR.
     */
    public static final int CODE_UNSIGNED_TINYINT = 994;

    public static final int CODE_UNSIGNED_SMALLINT = 1005;

    public static final int CODE_UNSIGNED_INTEGER = 1004;

    public static final int CODE_UNSIGNED_BIGINT = 995;

    public static final String TYPE_UNSIGNED_TINYINT = "UNSIGNED TINYINT";

    public static final String TYPE_UNSIGNED_SMALLINT = "UNSIGNED SMALLINT";

    public static final String TYPE_UNSIGNED_INTEGER = "UNSIGNED INTEGER";

    public static final String TYPE_UNSIGNED_BIGINT = "UNSIGNED BIGINT";

    protected static final int OPT_1 = 1;

    protected static final int OPT_2 = 2;

    protected static final int OPT_4 = 4;

    protected static final int OPT_8 = 8;

    protected static final int OPT_16 = 16;

    protected static final int GROUP_1 = 1;

    protected static final int GROUP_2 = 2;

    protected static final int GROUP_4 = 4;

    protected static final String CDATA_MARKER = "(CDATA)";

    protected static final String TO_UPPER_FUNCTION = "ToUpper";

    protected static final String TO_LOWER_FUNCTION = "ToLower";

    /**
     * UTC zone used by toGmtTimestamp and fromGmtTimestamp to read or set calendar fields.
     */
    protected static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * Calendar shared by every call that passes it to ResultSet.getTimestamp in
     * getTimestampFromResult when values are read as UTC.
     */
    protected static final Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    public static final int OPTION_C1 = 1;

    public static final int OPTION_C2 = 2;

    public static final int OPTION_E1 = 1;

    public static final int OPTION_E2 = 2;

    public static final int OPTION_G5 = 5;

    public static final int OPTION_H1 = 1;

    public static final int OPTION_H2 = 2;

    public static final int OPTION_H4 = 4;

    public static final int OPTION_K1 = 1;

    public static final int OPTION_K2 = 2;

    /**
     * Built lazily by getCapabilities with a default keyword list; supportsDdl, supportsDml and
     * transfer all test membership in that list.
     */
    protected Capabilities capabilities = null;

    /**
     * Connection settings. openConnection replaces a ConnectionRef held here with the
     * ConfigurableConnection made by convertConnectionRef. Its state object is the sink for every
     * log call.
     */
    protected ConnectionHost connectionSettings = null;

    /**
     * Read from the storegmtdatetime setting at the end of each open, defaulting to false.
     */
    protected boolean storeGmtDateTime;

    /**
     * Cached auto-commit flag. It is read from the driver only on a full open, written by
     * setAutoCommit, and checked by execute before remembering lastTable.
     */
    protected boolean autoCommit = false;

    protected QueryListener queryListener = null;

    private int contextId = 1;

    /**
     * Type rows rebuilt by createTypeInfoList on every open; served as the sys_datatypes result
     * and searched by findTypeInfos.
     */
    private Vector typeInfoList;

    /**
     * Seconds passed to Statement.setQueryTimeout; each open replaces it with the commandtimeout
     * setting, using 30 as the parse default.
     */
    private int queryTimeout = 30;

    /**
     * Last value given to setTransactionIsolation, -1 until then; returned when the driver reports
     * a level outside the four mapped ones.
     */
    private int isolationLevel = -1;

    /**
     * Statement of the latest execute. Update statements are closed and cleared at once. Query and
     * call statements stay here until close().
     */
    private Statement currentStatement;

    private TransferManager transferManager;

    private BatchHandler batchManager;

    private ConnectionInterceptor connectionOpener;

    private Hashtable connectionProperties = null;

    private StringBuilder outputBuffer;

    private ServerInfo serverVersion;

    /**
     * True when this instance opened the JDBC connection itself; the open-failure path and close()
     * only close the connection when this is set.
     */
    private boolean ownsConnection;

    /**
     * Table of the last update run while auto-commit was on; a later direct node query fetches its
     * identity value through getLastResultSet.
     */
    private SqlQuery lastTable;

    protected IdentifierCase identifierCase = null;

    protected DriverAdapter driverAdapter = null;

    /**
     * Live JDBC connection, null while closed; ensureOpen reopens lazily whenever it is null.
     */
    public Connection connection = null;

    /**
     * Product name used in every log prefix, in exception texts and as the prefix of the
     * DataAccess exception category.
     */
    protected abstract String getProductName();

    /**
     * Called by convertConnectionRef with normalized keys to produce the connectionstring setting.
     */
    protected abstract String buildConnectionString(HashMap<String, String> properties) throws Exception;

    /**
     * Called once per open with null properties. The resulting adapter opens the JDBC connection,
     * supplies identifier casing and renders final SQL.
     */
    protected abstract DriverAdapter createDriverAdapter(String providerName, String connectionString, HashMap<String, String> properties) throws Exception;

    /**
     * Called on every open; the listener returned may adjust each QueryInfo in renderQuery before
     * it is rendered.
     */
    protected abstract QueryListener createEventListener();

    /**
     * Turns every TimeValue into java.sql.Time, and a DateTimeValue only when the target type is
     * TIME, after converting it to local time. Other values pass unchanged, and flags is not read
     * here. The Time(int,int,int) constructor keeps just the clock fields.
     */
    protected Object convertTimeValue(Object value, int sqlType, int flags) throws Exception {
        if (value instanceof TimeValue) {
            TimeValue time = (TimeValue) value;
            return new Time(time.getHour(), time.getMinute(), time.getSecond());
        } else if (sqlType == Types.TIME && value instanceof DateTimeValue) {
            DateTimeValue dateTime = ((DateTimeValue) value).toLocal();
            return new Time(dateTime.getHours(), dateTime.getMinutes(), dateTime.getSeconds());
        } else {
            return value;
        }
    }

    /**
     * Only stores the settings; no connection is opened until open or ensureOpen runs.
     */
    protected RealDbConnection(ConnectionHost connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    public ConnectionHost settings() {
        return this.connectionSettings;
    }

    /**
     * Reads TABLE_CATALOG, the column readTableInfo uses; the table and column readers use
     * TABLE_CAT through getCatalogName instead.
     */
    protected String getTableCatalog(MetaCursor cursor) throws Exception {
        return cursor.getString("TABLE_CATALOG");
    }

    /**
     * Returns null while no output buffer exists, otherwise its current text.
     */
    protected String getOutput() {
        if (outputBuffer == null) {
            return null;
        }
        return outputBuffer.toString();
    }

    /**
     * Hook applied to a parameter's SQL type before binding; being the identity here,
     * convertParamValue and setParameter see the same type.
     */
    protected int mapTypeCode(int typeCode) {
        return typeCode;
    }

    /**
     * Column-label accessors that subclasses can override for drivers that report catalog, schema
     * or procedure catalog under other names.
     */
    protected String getCatalogName(MetaCursor cursor) throws Exception {
        return cursor.getString("TABLE_CAT");
    }

    protected String getSchemaName(MetaCursor cursor) throws Exception {
        return cursor.getString("TABLE_SCHEM");
    }

    protected String getProcedureCatalog(MetaCursor cursor) throws Exception {
        return cursor.getString("PROCEDURE_CAT");
    }

    /**
     * Collapses driver type codes into the set the rest of the class handles. The listed codes and
     * 66647 stay, NUMERIC becomes DECIMAL, and anything else, such as CHAR, LONGVARCHAR or the
     * unsigned codes above, becomes VARCHAR. A missing DATA_TYPE read as -99 therefore also ends
     * up as VARCHAR.
     */
    protected int normalizeTypeCode(int typeCode) {
        switch (typeCode) {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.BINARY:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.VARCHAR:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
            case 66647:
                return typeCode;
            case Types.NUMERIC:
                return Types.DECIMAL;
            default:
                return Types.VARCHAR;
        }
    }

    /**
     * Returns "true" for every type code; readColumnMeta stores the result as the isSearchable
     * entry.
     */
    protected String getDefaultProperty(int code, String value) {
        return "true";
    }

    /**
     * Pattern set on a DataParameter before its string form is parsed with Timestamp.valueOf in
     * convertParamValue; the date and time patterns below serve DATE and TIME the same way.
     */
    protected String getTimestampFormat() {
        return "yyyy-MM-dd HH:mm:ss.SSS";
    }

    protected String getDateTimeFormat() {
        return "MM/dd/yyyy HH:mm:ss";
    }

    protected String getDateFormat() {
        return "yyyy-MM-dd";
    }

    protected String getTimeFormat() {
        return "HH:mm:ss";
    }

    /**
     * Overridable point where the timeout reaches the statement; execute and queryRows both call
     * it with queryTimeout.
     */
    protected void applyQueryTimeout(Statement statement, int timeout) throws Exception {
        statement.setQueryTimeout(timeout);
    }

    /**
     * Maps direction text to DatabaseMetaData procedure column constants ignoring case. INOUT and
     * IN/OUT both give procedureColumnInOut; any other text gives procedureColumnUnknown.
     */
    protected int parseDirection(String direction) {
        if (OsUtils.equalsIgnoreCase("IN", direction)) {
            return DatabaseMetaData.procedureColumnIn;
        }
        if (OsUtils.equalsIgnoreCase("OUT", direction)) {
            return DatabaseMetaData.procedureColumnOut;
        }
        if (OsUtils.equalsIgnoreCase("INOUT", direction) || OsUtils.equalsIgnoreCase("IN/OUT", direction)) {
            return DatabaseMetaData.procedureColumnInOut;
        }
        return DatabaseMetaData.procedureColumnUnknown;
    }

    /**
     * Wraps a procedure name into JDBC call escape syntax. SQL whose normalized form starts with ?
     * or call is only enclosed in braces. Otherwise a RETURN_VALUE out or return parameter adds a
     * leading ? = and every other parameter adds one ? to the list. For proc1 with RETURN_VALUE, a
     * and b the result is {? = CALL proc1(?,?)}; with no parameters it is {CALL proc1}.
     */
    protected String formatCall(String sql, ParameterList params) {
        String result;
        String funcName = OsUtils.normalize(sql.trim());
        if (funcName.startsWith("?") || funcName.startsWith("call")) {
            result = sql;
        } else {
            String formatName = "";
            String returnValue = "";
            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    if ((params.get(i).getDirection() == DataParameter.PARAM_OUT || params.get(i).getDirection() == DataParameter.PARAM_RETURN) && OsUtils.equals(params.get(i).getName(), "RETURN_VALUE")) {
                        formatName = "? = ";
                    } else {
                        returnValue = returnValue + "?,";
                    }
                }
                // Drops the trailing comma and adds parentheses only when at least one placeholder
                // was collected, so an empty list yields no parentheses.
                if (!OsUtils.isBlank(returnValue)) {
                    returnValue = "(" + returnValue.substring(0, returnValue.length() - 1) + ")";
                }
            }
            result = formatName + "CALL " + sql + returnValue;
        }
        return "{" + result + "}";
    }

    /**
     * Returns null when a catalog filter is given and the row's catalog differs, which makes
     * readSchemas skip that row; a null filter accepts every row.
     */
    protected TableInfo readTableInfo(MetaCursor reader, String catalog) throws Exception {
        String catalog_result = this.getTableCatalog(reader);
        String schema = this.getSchemaName(reader);
        if (catalog == null || OsUtils.equals(catalog, catalog_result)) {
            return new TableInfo(catalog_result, schema, null);
        }
        return null;
    }

    /**
     * Builds a descriptor from TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE and REMARKS of the
     * current row; the catalog, schema and isTable arguments are not consulted.
     */
    protected TableDescriptor readTable(MetaCursor reader, String catalog, String schema, boolean isTable) throws Exception {
        String catalog_result = this.getCatalogName(reader);
        String schema_result = this.getSchemaName(reader);
        return new TableDescriptor(catalog_result, schema_result, reader.getString("TABLE_NAME"), reader.getString("TABLE_TYPE"), null, reader.getString("REMARKS"), false, null);
    }

    protected String getColumnName(MetaCursor reader, String catalog, String schema, String tableName) throws Exception {
        return reader.getString("COLUMN_NAME");
    }

    /**
     * Builds column metadata from one getColumns row, passing the given names as fallbacks to
     * MetaCursor.getString. DATA_TYPE defaults to -99 and COLUMN_SIZE to 2000. Nullability parses
     * IS_NULLABLE and falls back to NULLABLE == 1. The key flag is membership of the column name
     * in primaryKeys, so getColumns loads keys first.
     */
    protected ColumnMeta readColumnMeta(MetaCursor reader, List<String> primaryKeys, String catalog, String schema, String tableName) throws Exception {
        catalog = reader.getString("TABLE_CAT", catalog);
        schema = reader.getString("TABLE_SCHEM", schema);
        tableName = reader.getString("TABLE_NAME", tableName);
        String columnName = reader.getString("COLUMN_NAME");
        int sysType = reader.getInt("DATA_TYPE", -99);
        int type = this.normalizeTypeCode(sysType);
        int length = reader.getInt("COLUMN_SIZE", 2000);
        String  isSearchable =this.getDefaultProperty(sysType, "");
        // Key/value pairs in alternating order: SystemDataType then the normalized type name,
        // isSearchable then its flag.
        List<String> typeArgs=new ArrayList<>();
        typeArgs.add("SystemDataType");
        typeArgs.add(getTypeName(type));
        typeArgs.add("isSearchable");
        typeArgs.add(isSearchable);
        String isGenerate = reader.getString("IS_GENERATEDCOLUMN");
        boolean result = OsUtils.parseBoolean(isGenerate, false);
        return new ColumnMeta(reader.getInt("ORDINAL_POSITION"), catalog, schema, tableName, columnName, type, 0, length, TypeUtils.calcSize(type, length), reader.getInt("DECIMAL_DIGITS"), result, true, false, OsUtils.parseBoolean(reader.getString("IS_NULLABLE"), reader.getInt("NULLABLE") == 1), reader.getBoolean("ISREADONLY"), primaryKeys
                .contains(columnName), OsUtils.parseBoolean(reader.getString("IS_AUTOINCREMENT"), false), reader.getString("REMARKS"), null, typeArgs);
    }

    /**
     * Keeps the passed catalog and combines PROCEDURE_SCHEM with the requested schema through
     * OsUtils.coalesce; name, type and remarks come from the row.
     */
    protected ParameterInfo readProcedureInfo(MetaCursor reader, final String catalog, final String schema) throws Exception {
        String procedureName = reader.getString("PROCEDURE_NAME");
        String procedureSchema = reader.getString("PROCEDURE_SCHEM");
        return new ParameterInfo(catalog, OsUtils.coalesce(procedureSchema, schema), procedureName, reader.getString("PROCEDURE_TYPE"), reader.getString("REMARKS"), null);
    }

    protected ViewInfo readProcedureParameter(MetaCursor reader, final String catalog, final String schema, final String procedureName) throws Exception {
        String spName = reader.getString("PROCEDURE_NAME");
        String spSchema = reader.getString("PROCEDURE_SCHEM", schema);
        String parameterName = reader.getString("COLUMN_NAME");
        int typeCode = normalizeTypeCode( reader.getInt("DATA_TYPE", -99));
        int length = reader.getInt("COLUMN_SIZE", 2000);
        int dataType = reader.getInt("COLUMN_TYPE",0);
        return new ViewInfo(reader.getInt("ORDINAL_POSITION"), OsUtils.format("[{0}].[{1}].[{2}].[@{3}]", new String[]{catalog, spSchema, spName, parameterName}), catalog, spSchema, spName, parameterName, dataType, typeCode, length, TypeUtils.calcSize(typeCode, length), reader.getInt("SCALE"), OsUtils.parseBoolean(reader.getString("IS_NULLABLE"), reader.getInt("NULLABLE") == 1), false, getTypeName(typeCode), reader.getString("REMARKS"), null);
    }

    /**
     * Hook returning SQL that fetches the last identity value; null here makes getLastResultSet
     * return null for every table.
     */
    protected String getIdentitySql(String columnName, String catalog, String schema, String tableName) throws Exception {
        return null;
    }

    /**
     * Binds one positional parameter. The type goes through mapTypeCode, and the value through
     * convertParamValue with the unmapped type, before setParameter runs. The parameter name is
     * only logged.
     */
    protected void bindParam(PreparedStatement statement, DataParameter param, int index) throws Exception {
        this.logMessage(OsUtils.format("Invoking addQueryParam. Name:{0}, Value:{1}", new String[]{param.getName(), param.getStringValue()}), 5);
        setParameter(statement, index, null, mapTypeCode(param.getSqlType()), convertParamValue(param, param.getSqlType()), param.getDirection());
    }

    /**
     * Settles a name before binding: the parameter's own name, else the metadata name, else p plus
     * the index, so a third unnamed parameter without metadata becomes p3. The name is written
     * back only when the parameter had none. Unlike bindParam, the value is converted with the
     * mapped type.
     */
    protected void bindSpParam(PreparedStatement statement, DataParameter param, ViewInfo spParam, int index) throws Exception {
        this.logMessage(OsUtils.format("Invoking addSPParam. Name:{0}, Value:{1}", new String[]{param.getName(), param.getStringValue()}), 5);
        String paramName = param.getName();
        if (OsUtils.isBlank(paramName) && spParam != null) {
            paramName = spParam.getName();
        }
        if (OsUtils.isBlank(paramName)) {
            paramName = "p" + index;
        }
        if (OsUtils.isBlank(param.getName())) {
            param.setName(paramName);
        }
        int typeCode = mapTypeCode(param.getSqlType());
        setParameter(statement, index, null, typeCode, convertParamValue(param, typeCode), param.getDirection());
    }

    /**
     * @see #openConnection(boolean)
     */
    @Override
    public void open() throws Exception {
        // Delegates to openConnection with connect set, which also logs driver details and reads
        // the auto-commit flag. On failure, a connection this instance owns is closed and nulled,
        // close errors are ignored, and the original exception is rethrown.
        try {
            this.openConnection(true);//open jdbc connection
        } catch (Exception e) {
            this.logEvent(1, "Opening connection is failed. Error:", new String[]{OsUtils.describe(e)});
            if (this.ownsConnection && this.connection != null) {
                try {
                    this.connection.close();
                } catch (Exception closeError) {
                } finally {
                    this.connection = null;
                }
            }
            throw e;
        }
    }

    /**
     * Opens in a fixed order. A second open is rejected, the interceptor may supply a connection,
     * and settings are checked and converted. Then timeout, provider and connection string are
     * read, the adapter is built, and the JDBC connection is opened if none was supplied.
     * Listener, casing and type list come last, since they need the adapter. connect false, as
     * ensureOpen passes, skips driver logging and the auto-commit read.
     */
    protected void openConnection(boolean connect) throws Exception {
        if (this.connection != null) {
            throw new Exception("The connection is opened.");
        } else {
            if (this.connectionOpener == null) {
                this.ownsConnection = true;
            } else {
                // The wrapper starts from the current connection, null at this point; the
                // interceptor may fill in a connection and decide whether this instance owns it.
                ConnectionWrapper current = new ConnectionWrapper(this.connection);
                this.connectionOpener.intercept(current);
                this.connection = current.connection;
                this.ownsConnection = current.ownsConnection;
            }
            if (this.connectionSettings == null) {
                throw this.createDataAccessException("IDataConnection must be set.");
            } else {
                // A ConnectionRef is converted once into a ConfigurableConnection, so the property
                // names read below are the lowercase keys that convertConnectionRef writes.
                if (this.connectionSettings instanceof ConnectionRef) {
                    this.connectionSettings = this.convertConnectionRef((ConnectionRef) this.connectionSettings);
                }

                this.queryTimeout = OsUtils.parseNumber(this.connectionSettings.getProperty("commandtimeout"), 30);
                // Provider name and connection string each fall back to the cacheprovider and
                // cacheconnection properties when blank.
                String providerName = this.connectionSettings.getProperty("providername");

                if (OsUtils.isBlank(providerName)) {
                    providerName = this.connectionSettings.getProperty("cacheprovider");
                }

                String connectionString = this.connectionSettings.getProperty("connectionstring");
                if (OsUtils.isBlank(connectionString)) {
                    connectionString = this.connectionSettings.getProperty("cacheconnection");
                }
                //初始化DriverAdapter
                this.driverAdapter = this.createDriverAdapter(providerName, connectionString, (HashMap) null);
                // A non-empty global AltQueryProcessor option is split at semicolons and applied
                // to the adapter before it opens the connection.
                String optionList = GlobalSettings.defaults.getString(ConnectionOption.AltQueryProcessor);
                if (optionList.length() > 0) {
                    String[] options = OsUtils.split(optionList, true, ';');
                    this.driverAdapter.applyOptions(options);
                }

                // 创建jdbc连接
                if (this.connection == null) {
                    // An optional providerpath setting is parsed and handed to the adapter
                    // together with the connection string.
                    ProviderPath classPath = null;
                    String classPathStr = this.connectionSettings.getProperty("providerpath");
                    if (!OsUtils.isBlank(classPathStr)) {
                        classPath = ProviderPath.parse(classPathStr);
                    }

                    this.connection = this.driverAdapter.openConnection(connectionString, classPath);
                    // A null connection from the adapter is logged when logging is available and
                    // then raised as a DataAccess exception naming the driver.
                    if (this.connection == null) {
                        if (this.connectionSettings != null && this.connectionSettings.getState() != null) {
                            this.logEvent(1, "Create Connection failed. The connection is null. Driver: {0}.", new String[]{this.driverAdapter.getDriverName()});
                        }
                        throw this.createDataAccessException(OsUtils.format("Create Connection failed. The connection is null. Driver: {0}.", new String[]{this.driverAdapter.getDriverName()}));
                    }

                    // Empty hook by default, called with the new connection before driver details
                    // are logged.
                    this.onConnected(this.connection);
                    //打印jdbc日志
                    if (connect) {
                        this.logDriverInfo();
                        this.autoCommit = this.connection.getAutoCommit();
                    }
                }

                // Connection properties are parsed only on the first open; later opens keep the
                // existing table.
                if (this.connectionProperties == null) {
                    if (OsUtils.isBlank(connectionString)) {
                        this.connectionProperties = new Hashtable();
                    } else {
                        this.connectionProperties = this.createConnectionProperties(connectionString);
                    }
                }

                // Rebuilt on every open, after the adapter exists, because createIdentifierCase
                // asks the adapter and reads settings.
                this.queryListener = this.createEventListener();
                this.identifierCase = this.createIdentifierCase();
                this.typeInfoList = this.createTypeInfoList();
                this.storeGmtDateTime = OsUtils.parseBoolean(this.getSetting("storegmtdatetime"), false);
                this.logEvent(1, "The connection is open.", new String[0]);
            }
        }
    }

    /**
     * 关闭与数据库连接
     */
    @Override
    public void close() throws Exception {
        // Closes the current statement, ignoring errors, clears any batch, then closes the JDBC
        // connection only when owned and not already closed. The field is nulled even if closing
        // throws, so a later ensureOpen reopens. lastTable, serverVersion and connectionProperties
        // are kept.
        Statement statement;
        if (this.currentStatement != null) {
            statement = this.currentStatement;
            try {
                statement.close();
            } catch (Exception e) {
            }
            this.currentStatement = null;
        }

        if(this.batchManager != null){
            this.batchManager.clearBatch();
        }
        try {
            if(this.ownsConnection&&this.connection!=null&&!this.connection.isClosed()){
                this.connection.close();
            }
        } finally {
            this.connection=null;
        }
        this.logEvent(1, "The connection is closed.", new String[0]);
    }


    /**
     * 测试连接：若连接对象提供testConnection方法则调用它，失败时抛出异常
     */
    @Override
    public void testConnection() throws Exception {
        // Looks up a public no-argument testConnection method on the driver connection's class by
        // reflection and invokes it when present; without it, opening alone counts as success. Any
        // failure, including one from ensureOpen, is logged and rethrown as SapRuntimeException,
        // with an InvocationTargetException unwrapped to its cause.
        Throwable throwable = null;
        try {
            ensureOpen();
            String content = "Invoking testConnection";
            logMessage(content, 5);
            Method  method =  null;
            try {
                Class  cl = this.connection.getClass();
                method = cl.getMethod("testConnection");
            } catch (Throwable t){
            }
            if(method!=null){
                method.invoke(connection);
            }
            String msg = "Success testConnection. ";
            logMessage(msg, 5);
        }catch(Throwable t){
            if(t instanceof InvocationTargetException){
                throwable= t.getCause();
            } else {
                throwable = t;
            }
        } finally {
            if(throwable!=null){
                String msg = "Error testConnection. ERROR:"+OsUtils.describe(throwable);
                logMessage(msg,5);
                throw new SapRuntimeException("Test Connection: "+OsUtils.describe(throwable));
            }
        }
    }

    /**
     * Returns null in this class; readCatalogs can turn a catalog cursor into distinct names for
     * an overriding version.
     */
    @Override
    public ProcedureInfo[] getCatalogs() throws Exception {
        return null;
    }

    /**
     * Returns null in this class; readSchemas turns a schema cursor into TableInfo entries without
     * duplicates.
     */
    @Override
    public TableInfo[] getSchemas(final String catalog) throws Exception {
        return null;
    }

    /**
     * 执行jdbc的getTables()方法
     */
    @Override
    public TableDescriptor[] getTables(String catalog, String schema, String pattern, String[] types) throws Exception {
        // Queries tables and views separately and concatenates them, tables first. A null types
        // array asks for both, and entries other than TABLE or VIEW are ignored. A non-blank
        // pattern is compared for equality with each name, not used as a LIKE pattern, so it
        // yields the first exact match or an empty array.
        this.ensureOpen();
        final String content = OsUtils.format("Invoking getTables({0}, {1})", new String[]{catalog, schema});
        this.logMessage(content, 5);
        TableDescriptor[] type_table = new TableDescriptor[0];
        TableDescriptor[] type_view = new TableDescriptor[0];
        if (types == null) {
            types = new String[]{"TABLE", "VIEW"};
        }
        for (int i = 0; i < types.length; i++) {
            if (OsUtils.equals("TABLE", types[i])) {
                type_table = this.getTablesOfType(catalog, schema, true);
            }
            if (OsUtils.equals("VIEW", types[i])) {
                type_view = this.getTablesOfType(catalog, schema, false);
            }
        }
        TableDescriptor[] result = this.concatTables(type_table, type_view);
        if (!OsUtils.isBlank(pattern)) {
            for (TableDescriptor table : result) {
                if (OsUtils.equals(table.getName(), pattern)) {
                    return new TableDescriptor[]{table};
                }
            }
            return new TableDescriptor[0];
        }
        return result;
    }

    @Override
    public ColumnMeta[] getColumns(String catalog, String schema, String tableName) throws Exception {
        // Primary keys are read first so readColumnMeta can flag key columns; the null column
        // pattern asks the driver for every column of the table.
        this.ensureOpen();
        String content = OsUtils.format("Invoking getColumns({0}, {1}, {2})", new String[]{catalog, schema, tableName});
        this.logMessage(content, 5);
        List primaryKeys = this.getPrimaryKeys(catalog, schema, tableName);
        return this.readColumns(new MetaCursor(this.connection.getMetaData().getColumns(catalog, schema, tableName, null)), primaryKeys, catalog, schema, tableName);
    }

    /**
     * Reports no pseudo columns for any table.
     */
    @Override
    public PseudoColumnInfo[] getPseudoColumns(String catalog, String schema, String tableName, int nullableCol) throws Exception {
        return new PseudoColumnInfo[0];
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String tableName) throws Exception {
        // Index metadata is not provided by this class; every call throws NotSupportedException.
        throw new NotSupportedException("Get_indexes is not supported.");
    }

    @Override
    public ParameterInfo[] getProcedures(String catalog, String schema, String pattern) throws Exception {
        // Passes a null procedure name pattern to the driver, so the pattern argument does not
        // narrow the result here.
        this.ensureOpen();
        String content = OsUtils.format("Invoking getProcedures({0}, {1})", new String[]{catalog, schema});
        this.logMessage(content, 5);
        return this.readProcedures(new MetaCursor(this.connection.getMetaData().getProcedures(catalog, schema, null)), catalog, schema);
    }

    @Override
    public ViewInfo[] getProcedureParameters(String catalog, String schema, String procedureName) throws Exception {
        // Reads every parameter row of the named procedure with a null column pattern; rows keep
        // the driver's order.
        this.ensureOpen();
        String content = OsUtils.format("Invoking getProcedureParameters({0}, {1}, {2})", new String[]{catalog, schema, procedureName});
        this.logMessage(content, 5);
        return this.readProcedureParameters(new MetaCursor(this.connection.getMetaData().getProcedureColumns(catalog, schema, procedureName, null)), catalog, schema, procedureName);
    }

    @Override
    public ResultCursor execute(Context context, ParameterList paramList, int options) throws Exception {
        // Chooses the SQL, then a statement kind, binds parameters, runs and wraps the result.
        // With QueryPassthrough set, the request's SQL goes out unchanged. Otherwise
        // buildQueryString renders it, and a kind 4 request is taken as a procedure name whose
        // parameters resolveParams rebuilds from metadata before formatCall adds call syntax.
        this.ensureOpen();
        QueryRequest request = context.getRequest();
        String sql;
        if (OsUtils.parseBoolean(this.connectionSettings.getProperty("QueryPassthrough"), false)) {
            if (OsUtils.isBlank(request.getQueryInfo().getSql())) {
                throw MessageFormatter.format(this.getProductName(), "The query string is empty.", new Object[0]);
            }
            sql = request.getQueryInfo().getSql();
        } else {
            sql = this.buildQueryString(request);
            if (request.getKind() == 4) {
                paramList = this.resolveParams(sql, paramList);
                sql = this.formatCall(sql, paramList);
            }
        }
        // sys_datatypes queries are answered from typeInfoList without touching the database, and
        // a direct node returns the identity result of the last updated table.
        if (request.getQueryInfo() != null && request.getQueryInfo().getNode() != null) {
            Node node = request.getQueryInfo().getNode();
            if (this.isSysDataTypes(node.getTableName())) {
                return this.executeMetadataQuery(request.getQueryInfo(), paramList, options);
            } else if (node.isDirect()) {
                return this.getLastResultSet(this.lastTable);
            }
        }
        // A callable statement serves kind 4 requests and procedure calls when subqueries are
        // unsupported. Other requests get a prepared statement when parameters exist and a plain
        // statement otherwise. The same condition is repeated below to pick binding and result
        // handling, so the three checks must change together.
        if (request.getKind() != 4 && (!request.getQueryInfo().isProcedureCall() || this.getCapabilities().supportsSubquery)) {
            if (paramList != null && paramList.size() > 0) {
                this.currentStatement = this.connection.prepareStatement(sql);
            } else {
                this.currentStatement = this.connection.createStatement();
            }
        } else {
            this.currentStatement = this.connection.prepareCall(sql);
        }

        this.applyQueryTimeout(this.currentStatement, this.queryTimeout);
        if (paramList != null && paramList.size() > 0) {
            int i;
            if (request.getKind() != 4 && (!request.getQueryInfo().isProcedureCall() || this.getCapabilities().supportsSubquery)) {
                // Plain and prepared statements bind in list order at 1-based JDBC indexes.
                for (i = 0; i < paramList.size(); ++i) {
                    this.bindParam((PreparedStatement) this.currentStatement, paramList.get(i), i + 1);
                }
            } else {
                // For callable statements a RETURN_VALUE out or return parameter is bound first at
                // index 1, matching the leading ? = that formatCall writes, and the rest follow in
                // list order. paramInfo[j] pairs list positions with procedure metadata and holds
                // nulls when no procedure name was found.
                i = 0;
                ViewInfo[] paramInfo = this.getProcedureParamInfos(request, paramList);
                int j;
                for (j = 0; j < paramList.size(); ++j) {
                    DataParameter param = paramList.get(j);
                    if ("RETURN_VALUE".equals(param.getName()) && (param.getDirection() == DataParameter.PARAM_RETURN || param.getDirection() == DataParameter.PARAM_OUT)) {
                        ++i;
                        this.bindSpParam((PreparedStatement) this.currentStatement, param, null, i);
                    }
                }

                for (j = 0; j < paramList.size(); ++j) {
                    DataParameter param = paramList.get(j);
                    if (!"RETURN_VALUE".equals(param.getName()) || param.getDirection() != DataParameter.PARAM_RETURN && param.getDirection() != DataParameter.PARAM_OUT) {
                        ++i;
                        this.bindSpParam((PreparedStatement) this.currentStatement, param, paramInfo[j], i);
                    }
                }
            }
        }

        if (request.getKind() != 4 && (!request.getQueryInfo().isProcedureCall() || this.getCapabilities().supportsSubquery)) {
            // These statement types return an update count; their statement is closed right after
            // running and never reaches the caller.
            boolean isUpdate = request.getQueryInfo().getStatementType() == StatementType.INSERT || request.getQueryInfo().getStatementType() == StatementType.UPDATE || request.getQueryInfo().getStatementType() == StatementType.UPSERT || request.getQueryInfo().getStatementType() == StatementType.DELETE || request.getQueryInfo().getStatementType() == StatementType.CREATE || request.getQueryInfo().getStatementType() == StatementType.ALTERTABLE || request.getQueryInfo().getStatementType() == StatementType.DROP || request.getQueryInfo().getStatementType() == StatementType.REPLICATE || request.getQueryInfo().getStatementType() == StatementType.CACHE || request.getQueryInfo().getStatementType() == StatementType.CHECKCACHE;
            if (isUpdate) {
                int updateCount;
                try {
                    if (this.currentStatement instanceof PreparedStatement) {
                        ((PreparedStatement) this.currentStatement).execute();
                    } else {
                        this.currentStatement.execute(sql);
                    }

                    updateCount = this.currentStatement.getUpdateCount();
                } catch (Exception e) {
                    this.logMessage(OsUtils.format("Failed to execute {0}, {1}.", new String[]{sql, OsUtils.describe(e)}), 1);
                    throw e;
                } finally {
                    if (this.currentStatement != null) {
                        try {
                            this.currentStatement.close();
                        } catch (Exception closeError) {
                            this.logMessage(OsUtils.format("Failed to close statement {0}, {1}.", new String[]{sql, OsUtils.describe(closeError)}), 1);
                        }

                        this.currentStatement = null;
                    }

                }
                // Only with auto-commit on is the updated table remembered for a later direct
                // identity query.
                if (request.getQueryInfo().getRequest() != null && this.autoCommit) {
                    this.lastTable = context.getRequest().getQueryInfo().getRequest().getTable();
                }
                this.logMessage(OsUtils.format("Succeed to execute {0}, RowsAffected: {1}.", new String[]{sql, updateCount + ""}), 5);
                return new UpdateResult(updateCount, (ConnectionRequest) null);
            } else {
                // A statement that produced no result set yields an update result of -1 and stays
                // in currentStatement; otherwise the open statement and result set are wrapped
                // together with this connection.
                if (this.currentStatement instanceof PreparedStatement) {
                    ((PreparedStatement) this.currentStatement).execute();
                } else {
                    this.currentStatement.execute(sql);
                }

                ResultSet resultSet = this.currentStatement.getResultSet();
                if (resultSet == null) {
                    return new UpdateResult(-1, (ConnectionRequest) null);
                } else {
                    this.logMessage(OsUtils.format("Succeed to execute {0}.", new String[]{sql}), 5);
                    return new ResultSetWrapper(this.currentStatement, resultSet, request.getQueryInfo().getRequest(), -1, this);
                }
            }
        } else {
            // The callable statement is handed over with the resolved parameter list so its out
            // values can be read.
            return new CallableResult((CallableStatement) this.currentStatement, paramList, this);
        }
    }

    /**
     * 实例化一个{@code DefaultContext}。
     *
     * @param request {@code QueryRequest}
     * @see DefaultContext#DefaultContext(ConnectionHost, QueryRequest)
     */
    @Override
    public Context createQuery(QueryRequest request) throws Exception {
        return new DefaultContext(this.connectionSettings, request);
    }

    /**
     * No execution plan is built; returns null.
     */
    @Override
    public ExecutionPlan prepareContext(Context context) throws Exception {
        return null;
    }

    /**
     * Table lock and unlock hooks do nothing in this class.
     */
    public void lockTable(SqlQuery table) throws Exception {
    }

    public void unlockTable(SqlQuery table) throws Exception {
    }

    @Override
    public BatchResult transfer(ResultCursor source, SqlQuery sqlQuery, TransferOptions transferOptions) throws Exception {
        // Lazily creates the BulkUpdateAction and works on a clone of the options. useBulk holds
        // when there is no keyword list or it has the bulk keyword for the mode. Unless
        // incremental mode is asked for, mode 4 capabilities are checked first: success sets the
        // manager to mode 4, and failure forces incremental mode and logs why. Otherwise the
        // manager's default mode is checked, and a failure is thrown.
        if (this.transferManager == null) {
            this.transferManager = this.createTransferManager();
        }

        TransferOptions options = transferOptions.clone();
        Capabilities capabilities = this.getCapabilities();
        if (options.isMode(4)) {
            options.useBulk = capabilities.keywords == null || OsUtils.indexOf(capabilities.keywords, "bulkdelete") > -1;
        } else {
            options.useBulk = capabilities.keywords == null || OsUtils.indexOf(capabilities.keywords, "bulkinsert") > -1;
        }

        boolean shouldCheckMergeSupport = false;
        ((BulkUpdateAction) this.transferManager).setMode(transferOptions.transferMode);
        // defaultMode is read after setting transferOptions.transferMode, so it is the mode the
        // manager reports for that request.
        int defaultMode = ((BulkUpdateAction) this.transferManager).getMode();
        if (!options.incrementalMode) {
            Exception ex = this.checkTransferCapabilities(4, options);
            if (ex == null) {
                shouldCheckMergeSupport = true;
                ((BulkUpdateAction) this.transferManager).setMode(4);
            } else {
                options.incrementalMode = true;
                this.logEvent(2, "", "Forced to apply the 'INCREMENTAL MODE' option. {0}", new String[]{OsUtils.describe(ex)});
            }
        } else {
            ((BulkUpdateAction) this.transferManager).setMode(0);
        }

        if (!shouldCheckMergeSupport) {
            Exception exception = this.checkTransferCapabilities(defaultMode, options);
            if (exception != null) {
                throw exception;
            }
        }

        return this.transferManager.transfer(source, sqlQuery, options);
    }

    @Override
    public boolean isAutoCommit() throws Exception {
        return this.autoCommit;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        // An SQLException whose state is S1011 is swallowed and the flag is still cached; any
        // other error propagates and leaves the cached flag unchanged.
        this.ensureOpen();
        try {
            this.connection.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            if (!"S1011".equals(e.getSQLState())) {
                throw e;
            }
        }

        this.autoCommit = autoCommit;
    }

    @Override
    public void beginTransaction() throws Exception {
        // Only ensures the connection and logs; no statement is sent, so transaction boundaries
        // follow from the auto-commit setting.
        this.ensureOpen();
        this.logMessage("Invoking beginTransaction. SQL: ", 5);
    }

    @Override
    public void commitTransaction() throws Exception {
        this.ensureOpen();
        this.logMessage("Invoking commitTransaction. ", 5);
        this.connection.commit();
    }

    @Override
    public void rollbackTransaction() throws Exception {
        this.ensureOpen();
        this.logMessage("Invoking rollbackTransaction. ", 5);
        this.connection.rollback();
    }

    @Override
    public int getTransactionIsolation() throws Exception {
        this.ensureOpen();
        // Maps the driver's JDBC level to this class's codes, so TRANSACTION_READ_COMMITTED gives
        // 4096. TRANSACTION_NONE or a driver-specific level returns the last value set, or -1 if
        // none was set.
        switch (this.connection.getTransactionIsolation()) {
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                return ISOLATION_READ_UNCOMMITTED;
            case Connection.TRANSACTION_READ_COMMITTED:
                return ISOLATION_READ_COMMITTED;
            case Connection.TRANSACTION_REPEATABLE_READ:
                return ISOLATION_REPEATABLE_READ;
            case Connection.TRANSACTION_SERIALIZABLE:
                return ISOLATION_SERIALIZABLE;
            default:
                return this.isolationLevel;
        }
    }

    @Override
    public void setTransactionIsolation(int value) throws Exception {
        this.ensureOpen();
        // The requested code is stored before mapping. A code outside the four constants leaves
        // type 0, JDBC's TRANSACTION_NONE, which is passed to the driver as is.
        this.isolationLevel = value;
        int type = 0;
        switch (value) {
            case ISOLATION_READ_UNCOMMITTED:
                type = Connection.TRANSACTION_READ_UNCOMMITTED;
                break;
            case ISOLATION_READ_COMMITTED:
                type = Connection.TRANSACTION_READ_COMMITTED;
                break;
            case ISOLATION_REPEATABLE_READ:
                type = Connection.TRANSACTION_REPEATABLE_READ;
                break;
            case ISOLATION_SERIALIZABLE:
                type = Connection.TRANSACTION_SERIALIZABLE;
        }

        this.connection.setTransactionIsolation(type);
    }

    @Override
    public void flushPending() throws Exception {
    }

    @Override
    public void closeContext(Context context) throws Exception {
    }

    @Override
    public Capabilities getCapabilities() {
        // Built once per instance. The default keyword list has no UPSERT entry, so supportsDml(8)
        // and the UPSERT transfer check fail unless a subclass sets its own capabilities.
        if (this.capabilities == null) {
            this.capabilities = new Capabilities();
            this.capabilities.keywords = new String[]{"CREATE", "ALTER", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE", "BULKINSERT",  "BULKUPDATE", "BULKDELETE", "ORDERBY", "LIMIT"};
        }

        return this.capabilities;
    }

    @Override
    public DataProvider openDataProvider() throws Exception {
        return null;
    }

    @Override
    public Hashtable getConnectionProperties() {
        // Returns a fresh empty table while no connection properties exist, so callers never
        // receive null.
        return this.connectionProperties == null ? new Hashtable() : this.connectionProperties;
    }

    /**
     * 获取ServerInfo
     *
     * @return ServerInfo
     */
    public ServerInfo getServerInfo() throws Exception {
        // Server version is read from metadata on the first call and cached; close() does not
        // clear the cache.
        if (this.connection == null) {
            throw new ApiException("RealDBException", "The connection is not open.");
        } else {
            if (this.serverVersion == null) {
                this.serverVersion = new ServerInfo(this.connection.getMetaData().getDatabaseMajorVersion(), this.connection.getMetaData().getDatabaseMinorVersion());
            }

            return this.serverVersion;
        }
    }

    /**
     * 获取contextId
     *
     * @return contextId {@code String}
     */
    public String getContextIdentifier() {
        // Reads the contextid setting, which is separate from the numeric contextId field.
        return this.getSetting("contextid");
    }

    /**
     * @return this.contextId
     */
    public int getContextId() {
        return this.contextId;
    }

    /**
     * 设置contextId.
     */
    public void setContextId(int value) {
        this.contextId = value;
    }

    /**
     * 设置打开连接时使用的{@link ConnectionInterceptor}
     *
     * @param opener {@link ConnectionInterceptor}
     */
    public void setConnectionOpener(ConnectionInterceptor opener) {
        this.connectionOpener = opener;
    }


    public BatchOptions createBatchOptions(TransferOptions options) {
        return null;
    }

    public BulkCopier createBulkCopier(BatchOptions options) {
        return null;
    }

    /**
     * Requires settings, then opens lazily with connect false when no connection exists. Most
     * public operations call it first, so they may open the connection as a side effect.
     */
    public void ensureOpen() throws Exception {
        if (this.connectionSettings == null) {
            throw MessageFormatter.format(this.getProductName(), "The '{0}' connection is not opened", new Object[]{this.getProductName()});
        } else {
            if (this.connection == null) {
                this.openConnection(false);
            }

        }
    }

    /**
     * @see BatchManager#addBatch(QueryInfo)
     * @see #getBatchHandler()
     */
    @Override
    public void addBatch(QueryInfo queryInfo) throws Exception {
        // Every batch call is forwarded to a BatchManager created on first use by getBatchHandler.
        this.getBatchHandler().addBatch(queryInfo);
    }

    /**
     * @see BatchManager#addBatch(QueryInfo, ParameterList)
     * @see #getBatchHandler()
     */
    @Override
    public void addBatch(QueryInfo queryInfo, ParameterList commandParams) throws Exception {
        this.getBatchHandler().addBatch(queryInfo, commandParams);
    }

    /**
     * @see BatchManager#clearBatch()
     * @see #getBatchHandler()
     */
    @Override
    public void clearBatch() throws Exception {
        this.getBatchHandler().clearBatch();
    }

    /**
     * @see BatchManager#executeBatch()
     * @see #getBatchHandler()
     */
    @Override
    public int[] executeBatch() throws Exception {
        return this.getBatchHandler().executeBatch();
    }

    /**
     * @see BatchManager#getBatchResult(int)
     * @see #getBatchHandler()
     */
    @Override
    public int getBatchResult(int index) {
        return this.getBatchHandler().getBatchResult(index);
    }

    /**
     * @see BatchManager#getErrorAt(int)
     * @see #getBatchHandler()
     */
    @Override
    public Exception getErrorAt(int i) {
        return this.getBatchHandler().getErrorAt(i);
    }

    /**
     * @see BatchManager#getBatchCount()
     * @see #getBatchHandler()
     */
    @Override
    public int getBatchCount() {
        return this.getBatchHandler().getBatchCount();
    }

    /**
     * 获取primary key 信息
     * @see #readPrimaryKeys(MetaCursor, String, String, String)
     */
    public List<String> getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        // A blank table name returns an empty list without opening the connection; otherwise keys
        // come from DatabaseMetaData.getPrimaryKeys in driver row order.
        this.logMessage(OsUtils.format("Invoking getPrimaryKeys({0}, {1}, {2})", new String[]{catalog, schema, table}), 5);
        ArrayList primaryKeys = new ArrayList();
        if(OsUtils.isBlank(table)){
            return primaryKeys;
        } else {
            this.ensureOpen();
            return this.readPrimaryKeys(new MetaCursor(this.connection.getMetaData().getPrimaryKeys(catalog, schema, table)), catalog, schema, table);
        }
    }


    public Connection getConnection() {
        return this.connection;
    }

    public DriverAdapter getDriverAdapter() {
        return this.driverAdapter;
    }

    /**
     * Checks each set bit of options against the keyword list, lowest first: 1 CREATE, 2 ALTER, 4
     * DROP. Handled bits are cleared, and the loop stops at the first missing keyword; any higher
     * bit makes the answer false. For options 5, CREATE is checked, then DROP, then temp reaches
     * 0. A null keyword list or options 0 returns true.
     */
    public boolean supportsDdl(int options) {
        Capabilities result = this.getCapabilities();
        if (result.keywords == null) {
            return true;
        }
        boolean support = true;
        int temp = options;
        while (support && temp > 0) {
            if ((temp & 1) > 0) {
                support = OsUtils.indexOf(result.keywords, "CREATE") > -1;
                temp &= -2;
            } else if ((temp & 2) > 0) {
                support = OsUtils.indexOf(result.keywords, "ALTER") > -1;
                temp &= -3;
            } else if ((temp & 4) > 0) {
                support = OsUtils.indexOf(result.keywords, "DROP") > -1;
                temp &= -5;
            } else {
                support = false;
            }
        }
        return support;
    }

    /**
     * Same bit walk for DML: 1 INSERT, 2 UPDATE, 4 DELETE, 8 UPSERT, 16 MERGE, with any higher bit
     * false. With the default keywords, options 17 checks INSERT and then MERGE and returns true,
     * while options 8 returns false.
     */
    public boolean supportsDml(int options) {
        Capabilities result = getCapabilities();
        if (result.keywords == null) {
            return true;
        }
        boolean support = true;
        int temp = options;
        while (support && temp > 0){
            if ((temp & 1) > 0) {
                support = OsUtils.indexOf(result.keywords, "INSERT") > -1;
                temp &= -2;
            } else if ((temp & 2) > 0) {
                support = OsUtils.indexOf(result.keywords, "UPDATE") > -1;
                temp &= -3;
            } else if ((temp & 4) > 0) {
                support = OsUtils.indexOf(result.keywords, "DELETE") > -1;
                temp &= -5;
            } else if ((temp & 8) > 0) {
                support = OsUtils.indexOf(result.keywords, "UPSERT") > -1;
                temp &= -9;
            } else if ((temp & 0x10) > 0) {
                support = OsUtils.indexOf(result.keywords, "MERGE") > -1;
                temp &= -17;
            } else {
                support = false;
            }
        }
        return support;
    }

    /**
     * Merge, temp table and upsert operations throw NotSupportedException naming the product in
     * this class.
     */
    public void mergeTable(final SqlQuery tempTable, final SqlQuery target) throws Exception {
        throw new NotSupportedException(MessageFormatter.format("The merge operation is not supported in {0} data base.", new Object[]{this.getProductName()}));
    }

    public SqlQuery createTempTable(final SqlQuery sourceTable, final SqlQuery tempTable, final boolean dropFirst) throws Exception {
        throw new NotSupportedException(MessageFormatter.format("The create temp table operation is not supported in {0} data base.", new Object[]{this.getProductName()}));
    }

    public PreparedStatement prepareUpsert(SqlQuery sqlQuery, FieldMetadata[] columnMetas) throws Exception {
        throw new NotSupportedException(MessageFormatter.format("'{0}' operation is not supported in '{1}' database.", new Object[]{"Prepare Upsert Statement", this.getProductName()}));
    }

    public void setUpsertParameters(PreparedStatement preparedStatement, Object[] params) throws Exception {
        throw new NotSupportedException(MessageFormatter.format("'{0}' operation is not supported in '{1}' database.", new Object[]{"Set Upsert Statement Parameters", this.getProductName()}));
    }

    /**
     * 将{@code ConnectionRequest}渲染成sql语句：
     * 1.如果存在{@code QueryListener}，先交给它处理生成的{@link QueryInfo}
     * 2.使用{@link SqlRenderer#render}生成sql语句（标识符保留大小写并加引号）
     * 3.再交给driver处理生成最终sql
     * @param request 查询请求
     * @return sql语句
     */
    public String renderQuery(ConnectionRequest request) throws Exception {
        // The identifier casing is cloned before preserved, quoted identifiers are forced, so
        // formatIdentifier keeps the shared settings. Needs an opened connection, because
        // identifierCase and driverAdapter are set only by openConnection.
        QueryInfo query = new QueryInfo(request);

        if (this.queryListener != null) {
            this.queryListener.onQuery(query);
        }

        SqlRenderer renderer = SqlRenderer.create();
        IdentifierCase ic = this.identifierCase.clone();
        ic.setPreserveCase(true);
        ic.setQuoted(true);
        renderer.setIdentifierCase(ic);
        renderer.setRequest(query.getRequest());
        String sql = renderer.render();
        sql = this.driverAdapter.render(QueryInfo.of(sql));
        return sql;
    }

    /**
     * 输出带产品名前缀的日志
     * @param message 待打印消息
     * @param severity 日志级别
     */
    public void logMessage(String message, int severity) {
        // Passes an empty record and puts the product prefix into the message itself, with no
        // parameters.
        this.logEvent(severity, "", "[RealDB:" + this.getProductName() + "] " + message, (String[]) null);
    }

    /**
     * 以产品名作为记录前缀输出日志
     * @param severity 日志级别
     * @param message 消息模板
     * @param params 消息参数
     */
    public void logEvent(int severity, String message, String[] params) {
        // Uses the product prefix as the record argument and keeps the template and parameters
        // separate.
        this.logEvent(severity, "[RealDB:" + this.getProductName() + "] ", message, params);
    }

    /**
     * 记录jdbc中的一些日志记录
     * @param severity 日志级别
     * @param record 记录前缀
     * @param message 消息模板
     * @param values 消息参数
     */
    public void logEvent(int severity, String record, String message, String[] values) {
        // Logging is skipped entirely when settings or their state object are absent.
        if (this.connectionSettings != null && this.connectionSettings.getState() != null) {
            //记录日志参数
            this.connectionSettings.getState().log(severity, record, message, values);
        }
    }

    public void lockTables(final List<SqlQuery> sqlQueries, int mode) throws Exception {
        // Multi-table locking is not provided; both calls always throw NotSupportedException.
        throw new NotSupportedException("Locking tables is not supported.");
    }

    public void unlockTables() throws Exception {
        throw new NotSupportedException("Unlocking tables is not supported.");
    }

    /**
     * 通过给定sql查询语句，返回查询结果集
     */
    protected MetaCursor queryRows(String sql, ParameterList params) throws Exception {
        // Prepares and binds sql on the current connection without ensureOpen, then hands the
        // statement and its result set to a MetaCursor; the statement is not closed here.
        PreparedStatement statement = this.connection.prepareStatement(sql);
        applyQueryTimeout(statement, queryTimeout);
        if (params != null && params.size() > 0) {
            for (int i = 0; i < params.size(); i++) {
                bindParam(statement, params.get(i), i + 1);
            }
        }
        ResultSet resultSet = statement.executeQuery();
        return new MetaCursor(statement, resultSet);
    }

    protected TableDescriptor[] getTablesOfType(String catalog, String schema, boolean isTable) throws Exception {
        // Passes a null name pattern and a single TABLE or VIEW type to
        // DatabaseMetaData.getTables.
        return this.readTables(new MetaCursor(this.connection.getMetaData().getTables(catalog, schema, null, new String[]{isTable ? "TABLE" : "VIEW"})), catalog, schema, isTable);
    }

    /**
     * Copies tables first and views after into one array; with 2 tables and 1 view, the view lands
     * at index 2.
     */
    protected TableDescriptor[] concatTables(TableDescriptor[] table, TableDescriptor[] view) {
        TableDescriptor[] tables = new TableDescriptor[table.length + view.length];
        int i;
        for (i = 0; i < table.length; ++i) {
            tables[i] = table[i];
        }
        for (i = 0; i < view.length; ++i) {
            tables[table.length + i] = view[i];
        }
        return tables;
    }

    /**
     * 根据ResultSet的数据类别进行数据读取并赋值返回
     *
     * @param resultSet ResultSet
     * @param columnIndex 待读取resultSet字段index（从0开始）
     * @param columnType  待读取字段类别
     * @see Types
     */
    protected Object getResultValue(ResultSet resultSet, int columnIndex, int columnType) throws Exception {
        Object result;
        // columnIndex is 0-based and shifted by one for JDBC. Long binary and character types come
        // back as a stream or LOB object, and TIME is read as text and parsed into a TimeValue,
        // with null staying null. Any type without a case falls back to getObject.
        if (columnType == Types.LONGVARBINARY) {
            result = resultSet.getBinaryStream(columnIndex + 1);
        } else if (columnType == Types.LONGVARCHAR) {
            result = resultSet.getClob(columnIndex + 1);
        } else if (columnType == Types.CLOB) {
            result = resultSet.getClob(columnIndex + 1);
        } else if (columnType == Types.LONGNVARCHAR || columnType == Types.NCLOB) {
            result = resultSet.getNClob(columnIndex + 1);
        } else {
            String dataString;
            if (columnType == Types.DATE) {
                result = resultSet.getDate(columnIndex + 1);
            } else if (columnType == Types.TIME) {
                dataString = resultSet.getString(columnIndex + 1);
                result = dataString == null ? null : TimeValue.parse(dataString);
            } else if (columnType == Types.TIMESTAMP) {
                result = resultSet.getTimestamp(columnIndex + 1);
            } else {
                result = resultSet.getObject(columnIndex + 1);
            }
        }
        return result;
    }

    protected IdentifierCase createIdentifierCase() throws Exception {
        // Starts from the adapter's casing rules and sets the stored case from the two settings,
        // both defaulting to false.
        IdentifierCase result = this.driverAdapter.createIdentifierCase();
        result.setStoresLowerCase(OsUtils.parseBoolean(this.getSetting("storeslowercaseidentifiers"), false));
        result.setStoresUpperCase(OsUtils.parseBoolean(this.getSetting("storesuppercaseidentifiers"), false));
        return result;
    }


    /**
     * 通过ResultSet、connectionRequest生成ColumnDescriptor列表
     *
     * @return 结果集中每个字段对应的ColumnDescriptor
     */
    protected List<ColumnDescriptor> readColumnDescriptors(ResultSet resultSet, ConnectionRequest connectionRequest) throws Exception {
        // Describes each result column from ResultSetMetaData. When the request lists exactly as
        // many columns as the result, table name and alias come from the request's table for that
        // position. Otherwise both use the metadata table name, or an empty string.
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = resultSet.getMetaData().getColumnCount();
        List<ColumnDescriptor> columnDescriptors = new ArrayList();
        for (int i = 0; i < columnCount; ++i) {
            int column = i + 1;
            String catalog = null;
            // Any Throwable from getCatalogName leaves catalog null instead of failing the whole
            // description.
            try {
                catalog = metaData.getCatalogName(column);
            } catch (Throwable ignored) {
            }

            String schema = metaData.getSchemaName(column);
            String tableAlias = null;
            String table = null;
            if (connectionRequest != null && connectionRequest.getColumns() != null && connectionRequest.getColumns().size() == columnCount) {
                SqlQuery columnTable = getTableAt(connectionRequest, i);
                if (columnTable != null) {
                    table = columnTable.getName();
                    tableAlias = columnTable.getAlias();
                }
            }

            if (table == null) {
                table = metaData.getTableName(column) == null ? "" : metaData.getTableName(column);
                tableAlias = table;
            }
            String columnName = metaData.getColumnLabel(column);
            boolean isPrimaryKey = false;
            int nativeDataType = this.normalizeTypeCode(metaData.getColumnType(column));
            String nativeDataTypeName = SapTypeMapper.getTypeName(nativeDataType);
            // A column whose driver type name is uniqueidentifier is reported with the UUID code
            // 66647, whatever its JDBC type.
            if (OsUtils.equals("uniqueidentifier", metaData.getColumnTypeName(column))) {
                nativeDataTypeName = "UUID";
                nativeDataType = 66647;
            }
            int precision=0;
            int scale=0;
            int charSize = metaData.getColumnDisplaySize(column);
            precision = metaData.getPrecision(column);
            scale = metaData.getScale(column);
            // Readable, writable, secret and primary key flags are always false here; only
            // nullability, read-only and identity come from metadata.
            boolean isReadable = false;
            boolean isWritable = false;
            boolean isSecret = false;
            boolean isNullable = metaData.isNullable(column) != 0;
            boolean isReadonly = metaData.isReadOnly(column);
            boolean isIdentity = metaData.isAutoIncrement(column);
            List<String> properties = new ArrayList();
            properties.add("SystemDataType");
            properties.add(nativeDataTypeName);
            columnDescriptors.add(new ColumnDescriptor(column - 1, catalog, schema, table, tableAlias, columnName, columnName, nativeDataType, 0, charSize, precision, scale, isReadable, isWritable, isSecret, isNullable, isReadonly, isPrimaryKey, isIdentity, (String) null, (String) null, properties));
        }
        return columnDescriptors;
    }


    protected String buildQueryString(QueryRequest request) throws Exception {
        // Works on the single QueryInfo when it carries a request, or on the statements split from
        // its SQL otherwise, and joins the resulting pieces with semicolons.
        StringBuilder sqlString = new StringBuilder();
        QueryInfo queryInfo = request.getQueryInfo();
        QueryInfo[] queryInfoArr;
        if (queryInfo.getRequest() != null) {
            queryInfoArr = new QueryInfo[]{queryInfo};
        } else {
            queryInfoArr = QueryInfo.split(queryInfo.getSql());
        }
        String rawSql = queryInfo.getSql();
        this.logMessage("Invoking resolveSQLText. SQL: " + rawSql, 5);
        for (int i = 0; i < queryInfoArr.length; i++) {
            String qryRslt = null;
            // For kind 4 each piece is a procedure name of one to three parts rendered as an
            // identifier. a.b becomes schema a and name b, and x.a.b also fills the catalog.
            if (request.getKind() == 4) {
                String name = queryInfoArr[i].getSql();
                String[] names = SqlParser.parse(new SqlReader(name));
                SqlQuery sqlTable = null;
                if (names.length == 3) {
                    sqlTable = new SqlQuery(names[0], names[1], names[2]);
                } else if (names.length == 2) {
                    sqlTable = new SqlQuery((String) null, names[0], names[1], names[1]);
                } else {
                    sqlTable = new SqlQuery((String) null, (String) null, names[0], names[0]);
                }
                qryRslt = this.formatIdentifier(sqlTable);
            } else if(queryInfoArr[i].getParsedStatement()==null){
                if(queryInfoArr[i].getRequest()!=null){
                    qryRslt=this.renderQuery(queryInfoArr[i].getRequest());
                    if(queryInfoArr[i].isProcedureCall()&&!this.getCapabilities().supportsSubquery){
                        qryRslt = "{" + qryRslt + "}";
                    }
                }else{
                    qryRslt=queryInfoArr[i].getSql();
                }
            } else {
                qryRslt=queryInfoArr[i].getSql();
            }
            if(i!=0){
                sqlString.append(";");
            }
            sqlString.append(qryRslt);
        }
        this.logMessage("Success build query string. SQL:"+sqlString.toString(),5);
        return sqlString.toString();
    }

    /**
     * 按数据库存储标识符的大小写规则转换字符串
     * @param value
     * @return
     */
    protected String toCase(String value) {
        // Trims and upper- or lower-cases a value according to the stored identifier case, with
        // upper winning when both are set. Blank values and neutral casing leave the value
        // untouched and untrimmed.
        if (!OsUtils.isBlank(value)) {
            if (this.identifierCase.storesUpperCase()) {
                value = value.trim().toUpperCase();
            } else if (this.identifierCase.storesLowerCase()) {
                value = value.trim().toLowerCase();
            }
        }

        return value;
    }

    /**
     * Null when no settings exist, so callers that parse a setting fall back to their defaults.
     */
    protected String getSetting(String key) {
        if (this.connectionSettings != null) {
            return this.connectionSettings.getProperty(key);
        }
        return null;
    }

    /**
     * Collects distinct non-blank catalog names in row order and always closes the reader,
     * ignoring close errors; a null reader yields no names.
     */
    protected ProcedureInfo[] readCatalogs(MetaCursor reader) throws Exception {
        List catalogs = new ArrayList();
        if (reader != null) {
            try {
                while (reader.next()) {
                    String catalog = this.getCatalogName(reader);
                    if (!OsUtils.isBlank(catalog) && !catalogs.contains(catalog)) {
                        this.logMessage(OsUtils.format("CatalogInfo Catalog:{0}", new String[]{catalog}), 5);
                        catalogs.add(catalog);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        this.logMessage("Success getCatalogs. CatalogCount:" + catalogs.size(), 5);
        return ProcedureInfo.of((String[]) catalogs.toArray(new String[catalogs.size()]));
    }

    /**
     * Keeps the first entry for each catalog and schema pair; a repeated pair is only logged. Rows
     * rejected by readTableInfo are dropped.
     */
    protected TableInfo[] readSchemas(MetaCursor reader, String catalog) throws Exception {
        List schemas = new ArrayList();
        if (reader != null) {
            try {
                while (reader.next()) {
                    TableInfo schemaInfo = this.readTableInfo(reader, catalog);
                    if (schemaInfo != null) {
                        int found = 0;
                        for (int j = 0; j < schemas.size(); ++j) {
                            TableInfo item = (TableInfo) schemas.get(j);
                            if (OsUtils.equals(schemaInfo.getCatalog(), item.getCatalog()) && OsUtils.equals(schemaInfo.getSchema(), item.getSchema())) {
                                String content = OsUtils.format("SchemaInfo Catalog:{0}, Schema:{1}", new String[]{schemaInfo.getCatalog(), schemaInfo.getSchema()});
                                this.logMessage(content, 5);
                                found = 1;
                            }
                        }

                        if (found == 0) {
                            schemas.add(schemaInfo);
                        }
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        this.logMessage("Success getSchemas. SchemaCount:" + schemas.size(), 5);
        return (TableInfo[]) schemas.toArray(new TableInfo[schemas.size()]);
    }

    /**
     * Catalog and schema for each descriptor come from the row itself, and null descriptors from
     * readTable are skipped.
     */
    protected TableDescriptor[] readTables(MetaCursor reader, String catalog, String schema, boolean isTable)
            throws Exception {
        this.logMessage(
                OsUtils.format("Invoking getTables({0}, {1}, {2})", new String[]{catalog, schema, isTable + ""}),
                5);
        List<TableDescriptor> tables = new ArrayList<TableDescriptor>();
        if (reader != null) {
            try {
                while (reader.next()) {
                    TableDescriptor table = this.readTable(reader, this.getCatalogName(reader), this.getSchemaName(reader),
                            isTable);
                    if (table != null) {
                        this.logMessage(OsUtils.format("TableInfo Catalog:{0}, Schema:{1}, Name:{2}",
                                new String[]{table.getCatalog(), table.getSchema(), table.getName()}),
                                5);
                        tables.add(table);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        this.logMessage("Success getTables. tableCount:" + tables.size(), 5);
        return tables.toArray(new TableDescriptor[tables.size()]);
    }

    /**
     * The row's own catalog and schema are passed in, with tableName as the fallback for
     * TABLE_NAME; the reader is always closed.
     */
    protected ColumnMeta[] readColumns(MetaCursor reader, List<String> primaryKeys, String catalog, String schema,
                                       String tableName) throws Exception {
        List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
        if (reader != null) {
            try {
                while (reader.next()) {
                    ColumnMeta column = this.readColumnMeta(reader, primaryKeys, this.getCatalogName(reader),
                            this.getSchemaName(reader), tableName);
                    if (column != null) {
                        this.logMessage(
                                OsUtils.format("ColumnInfo Name:{0}, TypeCode:{1}",
                                        new String[]{column.getName(), column.getTypeCode() + ""}),
                                5);
                        columns.add(column);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        this.logMessage("Success getColumns. columnCount:" + columns.size(), 5);
        return columns.toArray(new ColumnMeta[columns.size()]);
    }

    /**
     * Each row's PROCEDURE_CAT serves as catalog, while the requested schema is only a fallback
     * inside readProcedureInfo.
     */
    protected ParameterInfo[] readProcedures(MetaCursor reader, String catalog, String schema) throws Exception {
        List<ParameterInfo> procedures = new ArrayList<ParameterInfo>();
        if (reader != null) {
            try {
                while (reader.next()) {
                    ParameterInfo procedure = this.readProcedureInfo(reader, this.getProcedureCatalog(reader),
                            schema);
                    if (procedure != null) {
                        this.logMessage(OsUtils.format("SpInfo Catalog:{0}, Schema:{1}, Name:{2}", new String[]{
                                procedure.getCatalog(), procedure.getSchema(), procedure.getName()}),5);
                        procedures.add(procedure);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        this.logMessage("Success getProcedures. Count:" + procedures.size(), 5);
        return procedures.toArray(new ParameterInfo[procedures.size()]);
    }

    /**
     * Same loop for parameters; rows keep driver order, which resolveParams relies on for its
     * RETURN_VALUE check on the first row.
     */
    protected ViewInfo[] readProcedureParameters(MetaCursor reader, String catalog, String schema,
                                                 String procedureName) throws Exception {
        List<ViewInfo> parameters = new ArrayList<ViewInfo>();
        if (reader != null) {
            try {
                while (reader.next()) {
                    ViewInfo parameterInfo = this.readProcedureParameter(reader, this.getProcedureCatalog(reader), schema, procedureName);
                    if (parameterInfo != null) {
                        this.logMessage(
                                OsUtils.format("SpParameterInfo SpName:{0}, Name:{1}, TypeName:{2}, TypeCode:{3}",
                                        new String[]{parameterInfo.getProcedureName(), parameterInfo.getName(),
                                                parameterInfo.getTypeName(), parameterInfo.getTypeCode() + ""}),
                                5);
                        parameters.add(parameterInfo);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        this.logMessage("Success getProcedureParameters. Count:" + parameters.size(), 5);
        return parameters.toArray(new ViewInfo[parameters.size()]);
    }

    /**
     * Blank column names are skipped; the result is a list in driver row order.
     */
    protected List<String> readPrimaryKeys(MetaCursor reader, String catalog, String schema, String tableName)
            throws Exception {
        List<String> keys = new ArrayList<String>();
        if (reader != null) {
            try {
                while (reader.next()) {
                    String key = this.getColumnName(reader, catalog, schema, tableName);
                    if (!OsUtils.isBlank(key)) {
                        this.logMessage("PrimaryKey: " + key, 5);
                        keys.add(key);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        this.logMessage("Success getPrimaryKeys. Count:" + keys.size(), 5);
        return keys;
    }

    /**
     * Same case-insensitive mapping as parseDirection, with unmatched text giving
     * procedureColumnUnknown.
     */
    protected int getParamDirection(String direction) {
        if (OsUtils.equalsIgnoreCase("IN", direction)) {
            return DatabaseMetaData.procedureColumnIn;
        }
         if (OsUtils.equalsIgnoreCase("OUT", direction)) {
            return DatabaseMetaData.procedureColumnOut;
        }
          if (OsUtils.equalsIgnoreCase("INOUT", direction)
                || OsUtils.equalsIgnoreCase("IN/OUT", direction)) {
            return DatabaseMetaData.procedureColumnInOut;
        }
        return DatabaseMetaData.procedureColumnUnknown;
    }

    /**
     * First asks the adapter for a version with placeholder arguments and returns false when that
     * is blank. Then it compares the server's major.minor with the adapter's required version. A
     * higher major passes and a different major fails; an equal major needs a minor at least as
     * high. So 12.0 against 12.1 is false and 13.0 is true. Any exception gives false.
     */
    protected boolean isVersionSupported() throws Exception {
        String serverVersion = this.driverAdapter.getServerVersion("dummy", "dummy", new ArrayList(), new int[0]);
        if (OsUtils.isBlank(serverVersion)) {
            return false;
        }
        try {
            String versionString = this.driverAdapter.getServerVersion();
            if (versionString == null) {
                return false;
            }
            String[] currentVersion = OsUtils.split(this.connection.getMetaData().getDatabaseMajorVersion() + "."
                    + this.connection.getMetaData().getDatabaseMinorVersion(), true, ".");
            String[] requiredVersion = OsUtils.split(versionString, true, ".");
            int currentMajor = OsUtils.toInt(currentVersion[0]);
            int requiredMajor = OsUtils.toInt(requiredVersion[0]);
            if (currentMajor > requiredMajor) {
                return true;
            }
            if (currentMajor != requiredMajor) {
                return false;
            }
            if (OsUtils.toInt(currentVersion[1]) < OsUtils.toInt(requiredVersion[1])) {
                return false;
            }
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Renders a table name with the shared identifier casing, without the quoting and preserved
     * case that renderQuery forces.
     */
    protected String formatIdentifier(SqlQuery sqlQuery) throws Exception {
        SqlRenderer sqlRenderer = SqlRenderer.create();
        sqlRenderer.setIdentifierCase(this.identifierCase);
        return sqlRenderer.renderIdentifier(sqlQuery);
    }

    protected String applyCase(String value) {
        return this.identifierCase.applyCase(value);
    }

    /**
     * Verbosity defaults to 1 and keeps that value when parsing throws ApiException; the manager
     * logs through the settings' state object.
     */
    protected TransferManager createTransferManager() {
        String verbosityLevel = this.connectionSettings.getProperty("Verbosity");
        int verbosity = 1;
        if (!OsUtils.isBlank(verbosityLevel)) {
            try {
                verbosity = OsUtils.parseNumber(verbosityLevel, verbosity);
            } catch (ApiException ignored) {
            }
        }
        return new BulkUpdateAction(this, this.connectionSettings.getState(), verbosity);
    }

    protected boolean isSysDataTypes(String value) {
        return OsUtils.equals(value, "sys_datatypes");
    }

    /**
     * Accepts only SELECT * over sys_datatypes: a non-temporary table without a subquery whose
     * column list is a single wildcard. That shape returns the type list; another system table
     * name or query shape throws a message naming the product.
     */
    protected ResultCursor executeMetadataQuery(QueryInfo queryInfo, ParameterList parameterList, int options) throws Exception {
        Node node = queryInfo.getNode();
        if (node == null) {
            throw MessageFormatter.format(this.getProductName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[]{queryInfo.getSql()});
        } else {
            SqlQuery table = node.getTableRef();
            if (!table.isTemporary() && table.getSubQuery() == null) {
                ObjectList objectList = node.getColumns();
                if (objectList.size() == 1 && objectList.get(0) instanceof WildcardColumn) {
                    if (OsUtils.equals(table.getName(), "sys_datatypes")) {
                        return this.createTypeInfoResult(this.typeInfoList);
                    } else {
                        throw MessageFormatter.format(this.getProductName(), "The '{0}' system table does not support.", new Object[]{table.getName()});
                    }
                } else {
                    throw MessageFormatter.format(this.getProductName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[]{queryInfo.getSql()});
                }
            } else {
                throw MessageFormatter.format(this.getProductName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[]{queryInfo.getSql()});
            }
        }
    }

    /**
     * Builds the twelve base type rows in a fixed order. ddlTypeName holds {0} and {1} slots for
     * the values named in createParams. Subclasses can return their own list.
     */
    protected Vector createTypeInfoList() throws SQLException {
        Vector retVal = new Vector();
        TypeInfo t = new TypeInfo();
        t.typeName = "VARCHAR";
        t.typeCode = Types.VARCHAR;
        t.precision = 4000;
        t.ddlTypeName = "VARCHAR";
        t.createParams = null;
        t.dataTypeName = "VARCHAR";
        t.fixedLength = true;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        t = new TypeInfo();
        t.typeName = "BIT";
        t.typeCode = Types.BOOLEAN;
        t.precision = 1;
        t.ddlTypeName = "BIT";
        t.createParams = null;
        t.dataTypeName = "BIT";
        t.fixedLength = true;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        t = new TypeInfo();
        t.typeName = "BINARY";
        t.typeCode = Types.BINARY;
        // BINARY is variable length with Integer.MAX_VALUE as its default length, which
        // buildTypeArgs uses when no valid size is given.
        t.precision = Integer.MAX_VALUE;
        t.ddlTypeName = "BINARY({0})";
        t.createParams = "length";
        t.dataTypeName = "BINARY";
        t.fixedLength = false;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        t = new TypeInfo();
        t.typeName = "BIGINT";
        t.typeCode = Types.BIGINT;
        t.precision = 19;
        t.ddlTypeName = "BIGINT";
        t.createParams = null;
        t.dataTypeName = "BIGINT";
        t.fixedLength = true;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        t = new TypeInfo();
        t.typeName = "INTEGER";
        t.typeCode = Types.INTEGER;
        t.precision = 10;
        t.ddlTypeName = "INTEGER";
        t.createParams = null;
        t.dataTypeName = "INTEGER";
        t.fixedLength = true;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        t = new TypeInfo();
        t.typeName = "SMALLINT";
        t.typeCode = Types.SMALLINT;
        t.precision = 5;
        t.ddlTypeName = "SMALLINT";
        t.createParams = null;
        t.dataTypeName = "SMALLINT";
        t.fixedLength = true;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        t = new TypeInfo();
        t.typeName = "FLOAT";
        t.typeCode = Types.FLOAT;
        t.precision = 24;
        t.ddlTypeName = "FLOAT";
        t.createParams = null;
        t.dataTypeName = "FLOAT";
        t.fixedLength = true;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        t = new TypeInfo();
        t.typeName = "DOUBLE";
        t.typeCode = Types.DOUBLE;
        t.precision = 53;
        t.ddlTypeName = "DOUBLE";
        t.createParams = null;
        t.dataTypeName = "DOUBLE";
        t.fixedLength = true;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        // DECIMAL is the only row with keepPrecision false, so buildTypeArgs clamps a requested
        // precision to at most 38 and the scale to between 0 and 38.
        t = new TypeInfo();
        t.typeName = "DECIMAL";
        t.typeCode = Types.DECIMAL;
        t.precision = 38;
        t.ddlTypeName = "DECIMAL({0},{1})";
        t.createParams = "precision, scale";
        t.dataTypeName = "DECIMAL";
        t.fixedLength = true;
        t.keepPrecision = false;
        t.maximumScale = "38";
        t.minimumScale = "0";
        retVal.add(t);

        t = new TypeInfo();
        t.typeName = "DATE";
        t.typeCode = Types.DATE;
        t.precision = 3;
        t.ddlTypeName = "DATE";
        t.createParams = null;
        t.dataTypeName = "DATE";
        t.fixedLength = true;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        t = new TypeInfo();
        t.typeName = "TIME";
        t.typeCode = Types.TIME;
        t.precision = 5;
        t.ddlTypeName = "TIME";
        t.createParams = null;
        t.dataTypeName = "TIME";
        t.fixedLength = true;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        t = new TypeInfo();
        t.typeName = "TIMESTAMP";
        t.typeCode = Types.TIMESTAMP;
        t.precision = 8;
        t.ddlTypeName = "TIMESTAMP";
        t.createParams = null;
        t.dataTypeName = "TIMESTAMP";
        t.fixedLength = true;
        t.keepPrecision = true;
        t.maximumScale = null;
        t.minimumScale = null;
        retVal.add(t);

        return retVal;
    }

    /**
     * In and in-out values use a typed setter only when the Java class matches the SQL type, such
     * as an Integer for INTEGER. Any other pairing, including the Double that convertParamValue
     * produces for DECIMAL, goes through setObject, and null goes through setNull with the type.
     * Out, in-out and return directions then register an out parameter.
     */
    protected void setParameter(PreparedStatement statement, int parameterIndex, String paramName, int sqlType,
                                Object value, int direction) throws Exception {
        // 0: 输入, 2: 输入输出
        if (direction == DataParameter.PARAM_IN || direction == DataParameter.PARAM_IN_OUT) {
            if (value == null) {
                statement.setNull(parameterIndex, sqlType);
            } else {
                boolean isSetted = false;
                switch (sqlType) {
                    case Types.VARCHAR: // string
                        if (value instanceof String) {
                            statement.setString(parameterIndex, (String) value);
                            isSetted = true;
                        }
                        break;
                    case Types.BOOLEAN: // boolean
                        if (value instanceof Boolean) {
                            statement.setBoolean(parameterIndex, (Boolean) value);
                            isSetted = true;
                        }
                        break;
                    case Types.BINARY: // binary
                        if (value instanceof byte[]) {
                            statement.setBytes(parameterIndex, (byte[]) value);
                            isSetted = true;
                        }
                        break;
                    case Types.DECIMAL: // decimal
                        if (value instanceof BigDecimal) {
                            statement.setBigDecimal(parameterIndex, (BigDecimal) value);
                            isSetted = true;
                        }
                        break;
                    case Types.DOUBLE: // real
                        if (value instanceof Double) {
                            statement.setDouble(parameterIndex, (Double) value);
                            isSetted = true;
                        }
                        break;
                    case Types.INTEGER: // int
                        if (value instanceof Integer) {
                            statement.setInt(parameterIndex, (Integer) value);
                            isSetted = true;
                        }
                        break;
                    case Types.FLOAT: // float
                        if (value instanceof Float) {
                            statement.setFloat(parameterIndex, (Float) value);
                            isSetted = true;
                        }
                        break;
                    case Types.SMALLINT: // short
                        if (value instanceof Short) {
                            statement.setShort(parameterIndex, (Short) value);
                            isSetted = true;
                        }
                        break;
                    case Types.DATE: // sql.Date
                        if (value instanceof Date) {
                            statement.setDate(parameterIndex, (Date) value);
                            isSetted = true;
                        }
                        break;
                    case Types.TIME: // sql.Time
                        if (value instanceof Time) {
                            statement.setTime(parameterIndex, (Time) value);
                            isSetted = true;
                        }
                        break;
                    case Types.TIMESTAMP: // sql.TimeStamp
                        if (value instanceof Timestamp) {
                            statement.setTimestamp(parameterIndex, (Timestamp) value);
                            isSetted = true;
                        }
                        break;
                    default:
                        break;
                } // end switch

                if(!isSetted)
                {
                    statement.setObject(parameterIndex, value);
                }

            } // end else

        }

        // 1: 输出, 2: 输入输出, 3: 返回值
        if (direction == DataParameter.PARAM_OUT || direction == DataParameter.PARAM_IN_OUT || direction == DataParameter.PARAM_RETURN )
        {
            // A plain prepared statement cannot register out parameters, so this raises a
            // DataAccess exception instead.
            if (!(statement instanceof  CallableStatement))
            {
                throw createDataAccessException("Incorrect statement type.");
            }
            ((CallableStatement) statement).registerOutParameter(parameterIndex, sqlType);
        }
    }

    /**
     * Empty hook called right after the JDBC connection is obtained.
     */
    protected void onConnected(Connection connection) {
    }

    /**
     * 先按系统类型名称查找类型信息，找不到时再按类型编码查找
     */
    protected Vector findTypeInfos(String typeName) {
        // First collects types whose systemTypeNames contain the name exactly; the base list sets
        // none. When nothing matches, it falls back to every type whose code is the one
        // getTypeCode gives, so BIT finds the BOOLEAN row and an unknown name finds VARCHAR.
        Vector result = new Vector();
        for (int i = 0; i < typeInfoList.size(); i++) {
            TypeInfo info = (TypeInfo) typeInfoList.get(i);
            if (info.systemTypeNames != null) {
                String[] names = info.systemTypeNames;
                for (String name : names) {
                    if (OsUtils.equals(name, typeName)) {
                        result.add(info);
                        break;
                    }
                }
            }
        }
        if (result.size() == 0) {
            int typeCode = getTypeCode(typeName);
            for (int i = 0; i < typeInfoList.size(); i++) {
                TypeInfo info = (TypeInfo) typeInfoList.get(i);
                if (info.typeCode == typeCode) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * Turns a DatabaseMetaData procedure column constant into its direction text, empty for any
     * other code.
     */
    private static String getParamDirectionName(int direction) {
        switch (direction)
        {
            case DatabaseMetaData.procedureColumnUnknown:
                return "UNKNOWN";
            case DatabaseMetaData.procedureColumnIn:
                return "IN";
            case DatabaseMetaData.procedureColumnInOut:
                return "INOUT";
            case DatabaseMetaData.procedureColumnResult:
                return "RESULT";
            case DatabaseMetaData.procedureColumnOut:
                return "OUT";
            case DatabaseMetaData.procedureColumnReturn:
                return "RETURN";
            default:
                return "";
        }

    }

    // 将存储过程参数的COLUMN_TYPE转换为参数方向
    private static int mapParamDirectionCode(int direction) {
        // Unknown and result column types fall through to an input direction.
        if (direction == DatabaseMetaData.procedureColumnIn)
        {
            return DataParameter.PARAM_IN;
        }

        if (direction == DatabaseMetaData.procedureColumnInOut)
        {
            return DataParameter.PARAM_IN_OUT;
        }

        if (direction == DatabaseMetaData.procedureColumnOut)
        {
            return DataParameter.PARAM_OUT;
        }

        if (direction == DatabaseMetaData.procedureColumnReturn)
        {
            return DataParameter.PARAM_RETURN;
        }
        return DataParameter.PARAM_IN;
   }

    /**
     * Plain holder for a name split into its catalog, schema, table and column parts.
     */
    class QualifiedName {
        public String name;

        public String schema;

        public String catalog;

        public String table;

        public String column;

        public QualifiedName(String name, String schema, String catalog, String table, String column) {
            this.name = name;
            this.schema = schema;
            this.catalog = catalog;
            this.table = table;
            this.column = column;
        }
    }

    /**
     * Runs one prepared statement many times. The first addBatch renders the SQL and prepares it,
     * and later adds reuse that statement, so every entry must share the first entry's SQL.
     * Executing does not reset the statement; only clearBatch discards it and the counts.
     */
    class BatchManager implements BatchHandler {
        private RealDbConnection owner;

        private ConnectionLogger logger;

        private int[] batchResults;

        private int batchCount;

        private PreparedStatement batchStatement;

        public BatchManager(RealDbConnection owner, ConnectionLogger logger) {
            this.owner = owner;
            this.logger = logger;
        }

        /**
         * @see #addBatch(QueryInfo, ParameterList)
         */
        @Override
        public void addBatch(QueryInfo queryInfo) throws Exception {
            this.addBatch(queryInfo, (ParameterList) null);
        }

        /**
         * 首次调用时渲染sql并创建PreparedStatement，然后绑定参数加入批处理
         */
        @Override
        public void addBatch(QueryInfo queryInfo, ParameterList commandParams) throws Exception {
            if (this.logger != null) {
                this.logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]", OsUtils.format("Add batch. SQL: {0}", new String[]{queryInfo.getSql()}), "SQL ", "Bulk  ");
            }

            // While a statement exists, the SQL of later calls is ignored.
            if (this.batchStatement == null) {
                this.batchResults = null;
                String sqlString = this.owner.renderQuery(queryInfo.getRequest());
                this.batchStatement = this.owner.connection.prepareStatement(sqlString);
            }

            if (commandParams != null) {
                // Parameters bind positionally from index 1; with a null list, the entry is added
                // with whatever values are currently bound.
                for (int i = 0; i < commandParams.size(); ++i) {
                    this.owner.bindParam(this.batchStatement, commandParams.get(i), i + 1);
                }
            }

            this.batchStatement.addBatch();
            // batchCount counts added entries and is reset only by clearBatch, not by
            // executeBatch.
            ++this.batchCount;
        }

        /**
         * 清空批处理并重置状态
         */
        @Override
        public void clearBatch() throws Exception {
            if (this.logger != null) {
                this.logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]", "Clearing the batch.", "SQL ", "Bulk  ");
            }

            if (this.batchStatement != null) {
                this.batchStatement.clearBatch();
            }

            this.batchStatement = null;
            this.batchResults = null;
            this.batchCount = 0;
        }

        /**
         * 执行批处理并打印影响行数
         *
         * @return int[] batchResults
         */
        @Override
        public int[] executeBatch() throws Exception {
            // Returns the driver's per-entry counts, or null when no statement was prepared. The
            // sum only feeds the log line: counts 1, 1 and 0 log 2.
            if (this.logger != null) {
                this.logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]", "Starting to executing batch.", "SQL ", "Bulk  ");
            }

            int sum = 0;
            this.batchResults = null;
            if (this.batchStatement != null) {
                this.batchResults = this.batchStatement.executeBatch();
            }

            if (this.batchResults != null) {
                for (int i = 0; i < this.batchResults.length; ++i) {
                    sum += this.batchResults[i];
                }
            }

            if (this.logger != null) {
                this.logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]", OsUtils.format("Executing batch is finished. Effected Rows: {0}", new String[]{sum + ""}), "SQL ", "Bulk  ");
            }

            return this.batchResults;
        }

        @Override
        public int getBatchResult(int index) {
            // Gives 0 for a batch that has not run and for out-of-range indexes.
            if (this.batchResults == null) {
                return 0;
            }
            return index >= 0 && index < this.batchResults.length ? this.batchResults[index] : 0;
        }

        @Override
        public Exception getErrorAt(int i) {
            // Per-entry errors are not tracked; always null.
            return null;
        }

        @Override
        public int getBatchCount() {
            return this.batchCount;
        }
    }

    /**
     * Coerces a parameter value to the Java class setParameter binds for its SQL type. Values of
     * another class are re-read from the parameter's string form: blank text becomes null,
     * otherwise it is parsed, so "42" for INTEGER gives 42. A null parameter or value returns null
     * and is later bound as SQL NULL.
     */
    protected Object convertParamValue(DataParameter param, int sqlType) throws Exception {
        if (param == null || param.getValue() == null) {
            return null;
        }
        Object value = param.getValue();
        int flags = 0;
        // The replaceinvaliddateswithnull setting becomes flag 1 for convertTimeValue, which runs
        // before the type switch.
        String replaceVal = this.getSetting("replaceinvaliddateswithnull");
        if (OsUtils.parseBoolean(replaceVal, false)) {
            flags = 1;
        }
        value = this.convertTimeValue(value, sqlType, flags);
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
                if (!(value instanceof Short)) {
                    String strVal = param.getStringValue();
                    if (OsUtils.isBlank(strVal)) {
                        value = null;
                    } else {
                        value = OsUtils.parseNumber(strVal, (short) 0);
                    }
                }
                break;
            case Types.INTEGER: { // int
                // Booleans map to 1 and 0 for INTEGER targets.
                if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                } else {
                    if (!(value instanceof Integer)) {
                        String strVal = param.getStringValue();
                        if (OsUtils.isBlank(strVal)) {
                            value = null;
                        } else {
                            value = OsUtils.parseNumber(strVal, 0);
                        }
                    }
                }
                break;
            }
            case Types.BIGINT: { // long
                if (!(value instanceof Long)) {
                    String strVal = param.getStringValue();
                    if (OsUtils.isBlank(strVal)) {
                        value = null;
                    } else {
                        value = OsUtils.parseLong(strVal, 0L);
                    }
                }
                break;
            }
            // DECIMAL values end as Double, not BigDecimal, so setParameter binds them through
            // setObject.
            case Types.DECIMAL: { // double
                if (!(value instanceof Double)) {
                    String strVal = param.getStringValue();
                    if (OsUtils.isBlank(strVal)) {
                        value = null;
                    } else {
                        value = OsUtils.parseNumber(strVal, 0.0d);
                    }
                }
                break;
            }
            case Types.DOUBLE: { // double
                if (!(value instanceof Double)) {
                    String strVal = param.getStringValue();
                    if (OsUtils.isBlank(strVal)) {
                        value = null;
                    } else {
                        value = OsUtils.parseNumber(strVal, 0.0d);
                    }
                }
                break;
            }
            case Types.FLOAT: { // float
                if (!(value instanceof Float)) {
                    String strVal = param.getStringValue();
                    if (OsUtils.isBlank(strVal)) {
                        value = null;
                    } else {
                        value = OsUtils.parseNumber(strVal, 0.0f);
                    }
                }
                break;
            }
            case Types.BOOLEAN: // boolean
            {
                // Non-Boolean values parse their string form with false as the default, so BOOLEAN
                // never yields null here.
                if (!(value instanceof Boolean)) {
                    value = OsUtils.parseBoolean(param.getStringValue(), false);
                }
                break;
            }
            case Types.DATE: { // java.sql.Date
                if (!(value instanceof Date)) {
                    // The date format is set on the parameter before its string form is read, so
                    // Date.valueOf receives yyyy-MM-dd text; text in another form makes
                    // Date.valueOf throw IllegalArgumentException. TIME below works the same way
                    // with Time.valueOf.
                    param.setFormat(this.getDateFormat());
                    String strVal = param.getStringValue();
                    if (OsUtils.isBlank(strVal)) {
                        value = null;
                    } else {
                        value = Date.valueOf(strVal);
                    }
                }
                break;
            }
            case Types.TIME: { // java.sql.Time
                if (!(value instanceof Time)) {
                    param.setFormat(this.getTimeFormat());
                    String strVal = param.getStringValue();
                    if (OsUtils.isBlank(strVal)) {
                        value = null;
                    } else {
                        value = Time.valueOf(strVal);
                    }
                }
                break;
            }
            case Types.TIMESTAMP: { // java.sql.Timestamp
                // A Long is taken as epoch milliseconds and returned at once.
                if (value instanceof Long) {
                    return new Timestamp(((Long) value).longValue());
                }
                if (!(value instanceof Timestamp)) {
                    param.setFormat(this.getTimestampFormat());
                    String strVal = param.getStringValue();
                    if (OsUtils.isBlank(strVal)) {
                        value = null;
                    } else {
                        value = Timestamp.valueOf(strVal);
                    }
                }
                break;
            }
            case Types.VARCHAR: { // String
                value = param.getStringValue();
                break;
            }
            case Types.JAVA_OBJECT:
            case Types.BLOB: {
                // Object, blob and binary values must already be byte arrays; anything else raises
                // a DataAccess exception naming the parameter.
                if (!(value instanceof byte[])) {
                    throw this.createDataAccessException("The value of parameter " + "'" + param.getName() + "'" + " is not a valid blob data.");
                }
                break;
            }
            case Types.BINARY: { // Binary type
                if (!(value instanceof byte[])) {
                    throw this.createDataAccessException("The value of parameter " + "'" + param.getName() + "'" + " is not a valid binaray data.");
                }
                break;
            }
            case 66647: // UUID type
                value = param.getStringValue();
                break;
            // Any SQL type without a case, such as CHAR or CLOB, is rejected with the original
            // parameter type in the message.
            default: {
                throw this.createDataAccessException("Does not support data type: " + param.getSqlType() + ".");
            }
        }
        return value;
    }

    /**
     * With no remembered table, returns an empty cursor. Otherwise it finds the first identity
     * column of that table and runs the SQL from getIdentitySql through createQuery and execute.
     * No identity column, no SQL, or any exception, which is logged at severity 4, returns null.
     */
    protected ResultCursor getLastResultSet(SqlQuery lastTable) throws Exception {
        if (lastTable == null) {
            return new EmptyResultCursor(new ColumnMeta[0]);
        }
        try {
            ColumnMeta[] columns = this.getColumns(lastTable.getCatalog(), lastTable.getSchema(), lastTable.getName());
            String identityColumn = null;
            for (int i = 0; columns != null && i < columns.length; ++i) {
                if (columns[i].isIdentity()) {
                    identityColumn = columns[i].getName();
                    break;
                }
            }
            if(!OsUtils.isBlank(identityColumn)){
                String identityValueSql = getIdentitySql(identityColumn, lastTable.getCatalog(), lastTable.getSchema(), lastTable.getName());
                this.logMessage("getIdentityValueSql: "+ identityValueSql, 5);
                if(!OsUtils.isBlank(identityValueSql)){
                    QueryInfo queryInfo = QueryInfo.of(identityValueSql);
                    QueryRequest request = new QueryRequest(queryInfo, 1);
                    Context context = createQuery(request);
                    return execute(context, null, 0);
                }
            }
        } catch (Exception e) {
            this.logEvent(4, "[Execute GetLastResultSet]", "Getting \"{0}\" LastResultSet failed. Error:{1}", new String[]{lastTable.getDisplayName(), OsUtils.describe(e)});
        }
        return null;
    }

    /**
     * 初始化一个QueryContext，并执行Query，执行后关闭结果与上下文
     * @see Context
     * @see RealDbConnection#createQuery(QueryRequest)
     * @see RealDbConnection#execute(Context, ParameterList, int)
     */
    protected void executeAndClose(final QueryRequest request, final ParameterList parameterList, final int fetchSize) throws Exception {
        // Runs the request for its effects, then closes the result and the context even when
        // execution fails; the third argument is passed as execute's options.
        Context context = null;
        ResultCursor resultSet = null;
        try {
            context = this.createQuery(request);
            resultSet = this.execute(context, parameterList, fetchSize);
        }finally {
            if(resultSet!=null){
                resultSet.close();
            }
            if(context!=null){
                context.close();
            }
        }
    }

    /**
     * Hook for parsing a connection string into properties; this class returns an empty table.
     */
    protected Hashtable createConnectionProperties(String connectionString) throws Exception
    {
        return new Hashtable();
    }

    /**
     * Removes the first prefix accepted by OsUtils.startsWithIgnoreCase, so jdbc:x with prefix
     * jdbc: gives x. A null value or a null prefix array passes the value through.
     */
    protected String stripPrefix(String value, String[] prefixes)
    {
        if(value==null){
            return value;
        }
        if(prefixes!=null){
            for (int i = 0; i < prefixes.length; i++) {
                if(OsUtils.startsWithIgnoreCase(value, prefixes[i],true)){
                    return value.substring(prefixes[i].length());
                }
            }
        }
        return value;
    }

    /**
     * Drops a head ending at the last colon before the first '=', then parses the remaining
     * fields. For jdbc:foo:a=1;b=2, the colons at 4 and 8 come before '=' at 10, so a=1;b=2 is
     * parsed. Without '=', without a colon, or with a colon only at index 0, the whole trimmed
     * text is parsed.
     */
    public Hashtable parseConnectionString(String connectionString) throws Exception {
        if (OsUtils.isBlank(connectionString)) {
            return new Hashtable();
        }
        String value = connectionString.trim();
        int equalsPos = value.indexOf("=");
        int colonPos = value.indexOf(":");

        // 找到第一个'='之前的最后一个':'
        int lastColonPos = -1;
        if (colonPos > -1) {
            while (colonPos < equalsPos) {
                lastColonPos = colonPos;
                colonPos = value.indexOf(':', colonPos + 1);
                if (colonPos == -1 || (colonPos > equalsPos && equalsPos != -1)) {
                    break;
                }
            }
        }

        String substring = null;
        if (lastColonPos > 0) {
            if (lastColonPos + 1 >= value.length()) {
                return new Hashtable();
            }
            substring = value.substring(lastColonPos + 1);
        } else {
            substring = value;
        }

        return FieldFormatter.parseFields(substring);
    }

    /**
     * Rebuilds the parameter list from procedure metadata so it follows the declared order. If no
     * supplied parameter has a name, values match by position, shifted by one when the first row
     * is a RETURN_VALUE return; otherwise they match by name. Only IN and INOUT rows take values.
     * Rows RETURN_VALUE (return, ordinal 0), a IN and b OUT with unnamed [5] give
     * RETURN_VALUE=null, a=5, b=null.
     */
    private ParameterList resolveParams(String sql, ParameterList parameterList) throws Exception {
        String catalog = null;
        String schema = null;
        String procedure = null;
        String[] nameParts = SqlParser.parse(new SqlReader(sql));
        if (nameParts[0] != null) {
            catalog = nameParts[0];
        }
        if (nameParts[1] != null) {
            schema = nameParts[1];
        }
        if (nameParts[2] != null) {
            procedure = nameParts[2];
        }
        ViewInfo[] columns = this.getProcedureParameters(catalog, schema, procedure);
        // 所有参数都没有名称时按位置匹配
        boolean positional = true;
        if (parameterList != null) {
            Iterator iterator = parameterList.iterator();

            while (iterator.hasNext()) {
                DataParameter next = (DataParameter) iterator.next();
                if (!OsUtils.isBlank(next.getName())) {
                    positional = false;
                    break;
                }
            }
        }
        boolean hasReturnValue = false;
        if (columns.length > 0) {
            hasReturnValue = OsUtils.equals(columns[0].getName(), "RETURN_VALUE") && columns[0].getColumnType() == DatabaseMetaData.procedureColumnReturn;
        }
        ParameterList result = new ParameterList();
        int index;
        for (int i = 0; i < columns.length; i++) {
            ViewInfo column = columns[i];
            if (column.getColumnType() == DatabaseMetaData.procedureColumnResult || column.getColumnType() == DatabaseMetaData.procedureColumnReturn && column.getOrdinal() > 0) {
                continue; // a column of the result set (PostgreSQL RETURNS TABLE / SETOF), not a parameter
            }
            DataParameter param;
            Object value = null;
            if (column.getColumnType() == DatabaseMetaData.procedureColumnInOut || column.getColumnType() == DatabaseMetaData.procedureColumnIn) {
                if (positional) {
                    index = i;
                    if (hasReturnValue) {
                        index = i - 1;
                    }
                    if (parameterList != null && index >= 0 && index < parameterList.size()) {
                        param = parameterList.get(index);
                    } else {
                        param = null;
                    }
                } else {
                    param = this.findParam(parameterList, column.getName());
                }
                // OUT and return rows, and names with no supplied match, carry a null value;
                // direction and type always come from metadata.
                value = param == null ? null : param.getValue();
            }
            DataParameter resolved = new DataParameter(column.getName(), value);
            resolved.setDirection(mapParamDirectionCode(column.getColumnType()));
            resolved.setSqlType(column.getTypeCode());
            result.add(resolved);
        }
        return result;
    }

    /**
     * Returns the first parameter whose name OsUtils.equals the column name, or null when none
     * does.
     */
    private DataParameter findParam(ParameterList parameterList, String columnName) {
        for (int i = 0; i < parameterList.size(); i++) {
            DataParameter result = parameterList.get(i);
            if (OsUtils.equals(result.getName(), columnName)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Lazily creates the manager with the settings' state object as its logger.
     */
    private BatchHandler getBatchHandler() {
        if (this.batchManager == null) {
            this.batchManager = new RealDbConnection.BatchManager(this, this.connectionSettings.getState());
        }

        return this.batchManager;
    }

    /**
     * Exceptions carry the product name plus DataAccess as their category.
     */
    protected ApiException createDataAccessException(String message) {
        return new ApiException(this.getProductName() + "DataAccess", message);
    }

    /**
     * Logs driver and database names and versions from metadata; a failure to read them is logged
     * instead of thrown.
     */
    protected void logDriverInfo() {
        if (this.connectionSettings != null && this.connectionSettings.getState() != null) {
            try {
                String actionName = "RealDB Connected. Driver Name: '{0}', Driver Version: '{1}', Driver DB Product Name: '{2}', Driver DB Product Version: '{3}'";
                String[] actionParameters = new String[]{this.connection.getMetaData().getDriverName(), this.connection.getMetaData().getDriverVersion(), this.connection.getMetaData().getDatabaseProductName(), this.connection.getMetaData().getDatabaseProductVersion()};
                this.logEvent(5, actionName, actionParameters);
            } catch (Exception e) {
                this.logEvent(5, "", "Failed to retrieve the driver's DataSourceInformation: " + OsUtils.describe(e), (String[]) null);
            }

        }
    }

    // 将类型信息列表转换为sys_datatypes结果集
    private ResultCursor createTypeInfoResult(Vector fieldInfo) throws Exception {
        // Each row carries ten values in this fixed order: name, code, precision, DDL name, create
        // params, data type name, fixed length, keep precision, maximum and minimum scale.
        // DataTypesTable.COLUMNS supplies the header.
        Vector<Vector> results = new Vector();

        for (int i = 0; i < fieldInfo.size(); i++) {
            TypeInfo t = (TypeInfo) fieldInfo.get(i);
            Vector item = new Vector();
            item.add(t.typeName);
            item.add(t.typeCode);
            item.add(t.precision);
            item.add(t.ddlTypeName);
            item.add(t.createParams);
            item.add(t.dataTypeName);
            item.add(t.fixedLength);
            item.add(t.keepPrecision);
            item.add(t.maximumScale);
            item.add(t.minimumScale);

            results.add(item);
        }

        return DataTypesTable.buildDataTypesTable(DataTypesTable.COLUMNS, results);
    }

    /**
     * Variant of readColumnMeta that reads precision from NUMERICPRECISION and the generated and
     * key flags straight from the row. IS_NULLABLE defaults to true, and primaryKeys is not
     * consulted.
     */
    protected ColumnMeta readColumnMetaSimple(MetaCursor reader, List<String> primaryKeys, String catalog, String schema, String tableName) throws Exception{
        catalog = reader.getString("TABLE_CAT", catalog);
        schema = reader.getString("TABLE_SCHEM", schema);
        tableName = reader.getString("TABLE_NAME", tableName);
        String columnName = reader.getString("COLUMN_NAME");
        int dataType = reader.getInt("DATA_TYPE", -99);
        int typeCode = normalizeTypeCode(dataType);
        int length = reader.getInt("COLUMN_SIZE", 2000);
        String  isSearchable =this.getDefaultProperty(reader.getInt("DATA_TYPE", -99), "");

        List<String> typeArgs=new ArrayList<>();
        typeArgs.add("SystemDataType");
        typeArgs.add(getTypeName(typeCode));
        typeArgs.add("isSearchable");
        typeArgs.add(isSearchable);
        return new ColumnMeta(reader.getInt("ORDINAL_POSITION"),catalog, schema,
                tableName, columnName, typeCode, 0, length,
                reader.getInt("NUMERICPRECISION"), reader.getInt("DECIMAL_DIGITS"),
                reader.getBoolean("IS_GENERATEDCOLUMN"),
                true, false,
                OsUtils.parseBoolean(reader.getString("IS_NULLABLE"), true),
                reader.getBoolean("ISREADONLY"), reader.getBoolean("IS_KEY"),
                OsUtils.parseBoolean(reader.getString("IS_AUTOINCREMENT"), false),
                reader.getString("REMARKS"), null,
                typeArgs);
    }

    /**
     * Produces typeName plus up to two DDL arguments, padding missing ones with empty strings.
     * Numeric types take precision and scale only when createParams names them. keepPrecision
     * forces the type defaults; otherwise precision outside 1 to the default becomes the default,
     * and scale is clamped to 0, the maximum scale and the precision. DECIMAL with size 10 and
     * scale 12 gives DECIMAL, 10, 10.
     */
    protected static String[] buildTypeArgs(TypeInfo type, String sizeText, String scaleText) throws Exception{
        String[] result=null;
        if(isNumericType(type.typeCode)){
            boolean supportsPrecision=false;
            boolean supportsScale=false;
            if(!OsUtils.isBlank(type.createParams) && type.createParams.contains("precision")){
                supportsPrecision=true;
                if(type.createParams.contains("scale")){
                    supportsScale=true;
                }
            }
            boolean keepPrecision = type.keepPrecision;
            int defaultPrecision = type.precision;
            int defaultScale = OsUtils.parseNumber(type.maximumScale,NO_VALUE);
            int precision = OsUtils.parseNumber(sizeText, NO_VALUE);
            int scale = OsUtils.parseNumber(scaleText, NO_VALUE);
            if(keepPrecision){
                precision = defaultPrecision;
                scale = defaultScale;
            }else{
                if(precision<1||precision>defaultPrecision){
                    precision=defaultPrecision;
                }
                if(scale<0){
                    scale=0;
                }
                if(scale>defaultScale){
                    scale=defaultScale;
                }
                if(scale>precision){
                    scale=precision;
                }
            }

            if(supportsPrecision&&supportsScale){
                result= new String[]{precision+"",scale+""};
            }else {
                if(supportsPrecision){
                    result = new String[]{precision + ""};
                }
            }

        } else{
            // Non-numeric types: max length yields max when fixed length, and length yields the
            // type's precision when fixed or the given size when variable, with sizes below 1
            // falling back to the precision. BINARY with size 16 gives BINARY, 16; VARCHAR, whose
            // createParams is null, gives VARCHAR with empty arguments.
            boolean supportsMaxLength = false;
            boolean supportsLength = false;
            if (!OsUtils.isBlank(type.createParams)) {
                if (type.createParams.contains("max length")) {
                    supportsMaxLength = true;
                } else if (type.createParams.contains("length")) {
                    supportsLength = true;
                }
            }
            boolean keepPrecision = type.fixedLength;
            if (keepPrecision) {
                if (supportsMaxLength) {
                    result = new String[]{"max"};
                } else if (supportsLength) {
                    result = new String[]{type.precision + ""};
                }
            } else if (supportsLength) {
                int length = OsUtils.parseNumber(sizeText, NO_VALUE);
                if (length < 1) {
                    result = new String[]{type.precision + ""};
                } else {
                    result = new String[]{length + ""};
                }
            }
        }
        if (result == null || result.length == 0) {
            result = new String[]{type.typeName, "", ""};
        } else if (result.length == 1) {
            result = new String[]{type.typeName, result[0], ""};
        } else {
            result = new String[]{type.typeName, result[0], result[1]};
        }
        return result;
    }

    /**
     * Maps a type name back to its code. UUID gives 66647, the unsigned names give the
     * CODE_UNSIGNED_* values, and any unmatched name gives VARCHAR.
     */
    protected  static int getTypeCode(String typeName) {
        if (OsUtils.equals(typeName, "BINARY")) {
            return Types.BINARY;
        } else if (OsUtils.equals(typeName, "BIT")) {
            return Types.BOOLEAN;
        } else if (OsUtils.equals(typeName, "DATE")) {
            return Types.DATE;
        } else if (OsUtils.equals(typeName, "TIMESTAMP")) {
            return Types.TIMESTAMP;
        } else if (OsUtils.equals(typeName, "TIME")) {
            return Types.TIME;
        } else if (OsUtils.equals(typeName, "DECIMAL")) {
            return Types.DECIMAL;
        } else if (OsUtils.equals(typeName, "DOUBLE")) {
            return Types.DOUBLE;
        } else if (OsUtils.equals(typeName, "SMALLINT")) {
            return Types.SMALLINT;
        } else if (OsUtils.equals(typeName, "INTEGER")) {
            return Types.INTEGER;
        } else if (OsUtils.equals(typeName, "BIGINT")) {
            return Types.BIGINT;
        } else if (OsUtils.equals(typeName, "FLOAT")) {
            return Types.FLOAT;
        } else if (OsUtils.equals(typeName, "UUID")) {
            return 66647;
        } else if (OsUtils.equals(typeName, "VARCHAR")) {
            return Types.VARCHAR;
        } else if (OsUtils.equals(typeName, TYPE_UNSIGNED_TINYINT)) {
            return CODE_UNSIGNED_TINYINT;
        } else if (OsUtils.equals(typeName, TYPE_UNSIGNED_SMALLINT)) {
            return CODE_UNSIGNED_SMALLINT;
        } else if (OsUtils.equals(typeName, TYPE_UNSIGNED_INTEGER)) {
            return CODE_UNSIGNED_INTEGER;
        } else if (OsUtils.equals(typeName, TYPE_UNSIGNED_BIGINT)) {
            return CODE_UNSIGNED_BIGINT;
        } else {
            return Types.VARCHAR;
        }
    }

    /**
     * For each target column, stores its own index when a source column with that name exists
     * under opt.matchMode, else -1. Target id, name, x against source name, id gives 0, 1, -1.
     * Throws when no target column matches.
     */
    protected Integer[] createUpdateMapping(FieldMetadata[] from, FieldMetadata[] target, TransferOptions opt) throws Exception{
        Integer[] result = new Integer[target.length];
        for (int i = 0; i < target.length; i++) {
            if(ColumnUtils.indexOf(from, target[i].getName(), opt.matchMode) != -1){
                result[i] = i;
            } else {
                result[i] = -1;
            }
        }
        boolean isValidField=false;
        for (int i = 0; i < result.length; i++) {
            if(result[i]!=-1){
                isValidField=true;
                break;
            }
        }
        if(isValidField){
            return result;
        }
        throw new ApiException("createUpdateMapping", "All columns can not be found in source.");
    }

    /**
     * 通过数据类型编码获取对应的数据类型名称
     * @param code
     * @return 类型名称
     * @see Types
     */
    public static String getTypeName(int code) {
        // Display names for the normalized codes, with TIMESTAMP shown as datetime, VARCHAR as
        // string and 66647 as UUID; other codes give an empty string.
        switch (code) {
            case Types.BINARY:
                return "binary";
            case Types.BOOLEAN:
                return "boolean";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "datetime";
            case Types.DECIMAL:
                return "decimal";
            case Types.DOUBLE:
                return "double";
            case Types.SMALLINT:
                return "smallint";
            case Types.INTEGER:
                return "integer";
            case Types.FLOAT:
                return "float";
            case Types.VARCHAR:
                return "string";
            case Types.TINYINT:
                return "tinyint";
            case Types.BIGINT:
                return "bigint";
            case Types.BLOB:
                return "blob";
            case Types.JAVA_OBJECT:
                return "object";
            case 66647:
                return "UUID";
            default:
                return "";
        }
    }
    /**
     * 将时间戳按UTC时区的日期时间字段重建为{@link Timestamp}
     *
     * @param timestamp 时间戳
     * @return
     */
    protected static Timestamp toGmtTimestamp(Timestamp timestamp) {
        // Reads the UTC calendar fields of the instant and rebuilds them as local wall-clock
        // fields. In a UTC+8 zone a local 08:00 comes back as 00:00, shifting the instant by the
        // zone offset; only millisecond precision survives.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timestamp.getTime());
        calendar.setTimeZone(RealDbConnection.UTC_TIME_ZONE);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);
        int nanos = millis * 1000000;
        return new Timestamp(year - 1900, month, day, hour, minute, second, nanos);
    }
    /**
     * GMT {@link Timestamp} 转普通{@link Timestamp}
     *
     * @param value GMT时间戳
     * @return
     */
    protected static Timestamp fromGmtTimestamp(Timestamp value) {
        // Reverse of toGmtTimestamp: the local wall-clock fields are taken as UTC, so in a UTC+8
        // zone 00:00 becomes the instant shown locally as 08:00.
        Calendar calendar = new GregorianCalendar(RealDbConnection.UTC_TIME_ZONE);
        calendar.set(Calendar.YEAR, value.getYear() + 1900);
        calendar.set(Calendar.MONTH, value.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, value.getDate());
        calendar.set(Calendar.HOUR_OF_DAY, value.getHours());
        calendar.set(Calendar.MINUTE, value.getMinutes());
        calendar.set(Calendar.SECOND, value.getSeconds());
        calendar.set(Calendar.MILLISECOND, (int) (value.getTime() % 1000));
        return new Timestamp(calendar.getTime().getTime());
    }
    /**
     *{@link DateTimeValue} 转 {@link Timestamp}
     *
     * @param value
     * @param isGMT 是否先转换为本地时间
     * @return
     */
    protected static Object toTimestamp(DateTimeValue value, boolean isGMT) {
        // With isGMT the value is converted to local time first, then its epoch milliseconds build
        // the Timestamp.
        if(isGMT){
            return new Timestamp(value.toLocal().toDate().getTime());
        }else {
            return new Timestamp(value.toDate().getTime());
        }
    }

    /**
     * {@link DateTimeValue} 转 {@code sql.Time}
     *
     * @param value {@link DateTimeValue}
     * @return {@code sql.Time}
     */
    protected static Time toTime(DateTimeValue value) {
        // Keeps only hours, minutes and seconds of the value.
        return new Time(value.getHours(), value.getMinutes(), value.getSeconds());
    }

    /**
     * 读取{@link ResultSet}字段值，转换成{@link Timestamp}
     *
     * @param resultSet {@link ResultSet}
     * @param columnIndex 字段index（从0开始）
     * @param isGmt 是否按UTC读取
     * @return {@link Timestamp}
     * @see ResultSet#getTimestamp(int, Calendar)
     * @see #UTC_CALENDAR
     */
    protected static Object getTimestampFromResult(ResultSet resultSet, int columnIndex, boolean isGmt) throws SQLException {
        if (isGmt) {
            return (Object) resultSet.getTimestamp(columnIndex + 1, RealDbConnection.UTC_CALENDAR);
        } else {
            return (Object) resultSet.getTimestamp(columnIndex + 1);
        }
    }

    /**
     * 查找请求中第index个字段所属的表
     */
    protected static SqlQuery getTableAt(ConnectionRequest request, int index) {
        // Each request column is cast to TableNode, and its table name, or null when it has none,
        // is looked up with request.findTable; an index past the column list gives null.
        if (request != null && index < request.getColumns().size()) {
            TableNode node = (TableNode) request.getColumns().get(index);
            return request.findTable(node.getTable() == null ? null : node.getTable().getName());
        } else {
            return null;
        }
    }

    /**
     * Returns the first missing capability as an exception instead of throwing. When the options
     * include mode 2, the requested mode picks the check. 2 needs UPSERT and 3 INSERT. 4 needs
     * CREATE, ALTER and DROP plus INSERT, and anything else CREATE and DROP plus MERGE. Mode 4
     * options also need DELETE, backup options add checks, and null means all is present.
     */
    protected Exception checkTransferCapabilities(int mode, TransferOptions options) {
        if (options.isMode(2)) {
            switch (mode) {
                case 2: {
                    if (!this.supportsDml(8)) {
                        return new Exception("The 'UPSERT' transfer mode cannot proceed as it requires upsert capabilities.");
                    }
                    break;
                }
                case 3: {
                    if (!this.supportsDml(1)) {
                        return new Exception("The 'INSERT' transfer mode cannot proceed as it requires insert capabilities.");
                    }
                    break;
                }
                case 4: {
                    if (!this.supportsDdl(7) || !this.supportsDml(1)) {
                        return new Exception("The 'TEMP TABLE INSERT' transfer mode cannot proceed as it requires create, drop, rename and insert capabilities.");
                    }
                    break;
                }
                default: {
                    if (!this.supportsDdl(5) || !this.supportsDml(16)) {
                        return new Exception("The 'TEMP TABLE MERGE' transfer mode cannot proceed as it requires create, drop and merge capabilities.");
                    }
                }
            }
        }
        if (options.isMode(4) && !this.supportsDml(4)) {
            return new Exception("The 'GET DELETE' transfer mode cannot proceed as it requires delete capabilities.");
        }
        // By supportsDdl's bit meanings, 6 asks for ALTER and DROP and 5 for CREATE and DROP.
        if (options.backupMode != 0) {
            if (options.isMode(1) && options.hasBackupFlag(1) && !this.supportsDdl(6)) {
                return new Exception("The 'RENAME BACKUP MANAGER' cannot proceed as it requires drop table and rename table capabilities.");
            }
            if (options.isMode(2) && options.hasMarker(1) && (!this.supportsDdl(5) || !this.supportsDml(1))) {
                return new Exception("The 'ROWS BACKUP MANAGER' cannot proceed as it requires create table, drop table and insert-select capabilities.");
            }
        }
        return null;
    }

    /**
     * Codes that buildTypeArgs treats as taking precision and scale rather than a length.
     */
    private static boolean isNumericType(int code)
    {
        return code == Types.INTEGER || code == Types.BIGINT || code == Types.SMALLINT ||
                code == Types.FLOAT || code == Types.DOUBLE ||
                code == Types.DECIMAL || code == Types.TINYINT;
    }

    /**
     * Finds parameter metadata for execute's callable binding. The name comes from the SQL for
     * kind 4, else from the source or target table. With no name, an array of nulls sized to the
     * list keeps paramInfo[j] indexable. Returns null when there are no parameters.
     */
    private ViewInfo[] getProcedureParamInfos(QueryRequest request, ParameterList parameterList) throws Exception
    {
        if (parameterList == null || parameterList.size() <= 0)
        {
            return null;
        }
        String catalog = null;
        String schema = null;
        String procedure = null;
        QueryInfo queryInfo = request.getQueryInfo();
        if (request.getKind() == 4)
        {
            String[] nameParts = SqlParser.parse(new SqlReader(queryInfo.getSql()));
            if (nameParts[0] != null)
            {
                catalog = nameParts[0];
            }
            if (nameParts[1] != null)
            {
                schema = nameParts[1];
            }
            if (nameParts[2] != null)
            {
                procedure = nameParts[2];
            }
        }
        else if (request.getQueryInfo().getSourceTable() != null)
        {
            SqlQuery table = queryInfo.getSourceTable().getTableRef();
            catalog = table.getCatalog();
            schema = table.getSchema();
            procedure = table.getName();
        }
        else if (queryInfo.getTargetTable() != null)
        {
            SqlQuery table = queryInfo.getTargetTable().getTableRef();
            catalog = table.getCatalog();
            schema = table.getSchema();
            procedure = table.getName();
        }
        if (procedure != null)
        {
            return this.getProcedureParameters(catalog, schema, procedure);
        }
        else
        {
            return new ViewInfo[parameterList.size()];
        }
    }

    /**
     * Normalizes the reference's keys, lets the subclass build a connection string from them, and
     * copies selected settings under lowercase keys. convertdatetimetogmt becomes storegmtdatetime
     * and cachecommandtimeout becomes commandtimeout. The result wraps the previous settings
     * object.
     */
    private ConnectionHost convertConnectionRef(ConnectionRef src) throws Exception
    {
        HashMap<String, String> properties = new HashMap<>();
        for (String key : src.getKeys())
        {
            String value = src.getProperty(key);
            properties.put(OsUtils.normalize(key), value);
        }
        String connectionString = this.buildConnectionString(properties);
        Hashtable settings = new Hashtable();
        putProperty(settings, "storegmtdatetime", src.getProperty("convertdatetimetogmt"));
        putProperty(settings, "datetimestringformat", src.getProperty("DateTimeStringFormat"));
        putProperty(settings, "booleanasbit", src.getProperty("BooleanAsBit"));
        putProperty(settings, "querypassthrough", src.getProperty("QueryPassthrough"));
        putProperty(settings, "ignoretypeerrors", src.getProperty("ignoretypeerrors"));
        putProperty(settings, "connectionstring", connectionString);
        putProperty(settings, "commandtimeout", src.getProperty("cachecommandtimeout"));
        return new ConfigurableConnection(settings, this.connectionSettings);
    }
    /**
     * Lowercases the key; a null value removes any existing entry, since Hashtable rejects null
     * values.
     */
    private static void putProperty(Hashtable targetHashtable, String key, String value)
    {
        String k = key.toLowerCase();
        if (value == null)
        {
            if (targetHashtable.containsKey(k))
            {
                targetHashtable.remove(k);
            }
        }
        else
        {
            targetHashtable.put(k, value);
        }
    }
    // 名称超过最大长度时截断，并追加基于hashCode的后缀
    protected static String truncateName(String name, int maxLength) {
        // Keeps names within maxLength by cutting the start and appending an underscore and hex
        // digits of the hash. With maxLength 10, a 15-character name and a suffix such as _1A2B, a
        // five-character prefix remains. maxLength 0 or less disables truncation.
        String result = name;
        if(maxLength>0&&result.length()>maxLength){
            String suffix = "_"+String.format("%04X", result.hashCode()%0xFFFF);
            int prefixLength = maxLength-suffix.length();
            String prefix = result.substring(0,prefixLength);
            result=prefix+suffix;
        }
        return result;
    }
    protected static SqlQuery truncateIdentifier(SqlQuery sqlQuery, int maxLength) {
        // Returns the same object when the name fits; otherwise it returns a copy with the
        // shortened name and every other part, keeping the alias only when hasAlias reports one.
        String name = sqlQuery.getName();
        if(name.length()>maxLength){
            String newName = truncateName(name, maxLength);
            if (sqlQuery.hasAlias())
            {
                return new SqlQuery(sqlQuery.getCatalog(), sqlQuery.getSchema(),
                        newName, sqlQuery.getAlias(), sqlQuery.getSubQuery(),
                        sqlQuery.getMode(), sqlQuery.getSource(), sqlQuery.getOwner(), sqlQuery.getOptions());
            }
            else
            {
                return new SqlQuery(sqlQuery.getCatalog(), sqlQuery.getSchema(),
                        newName, null, sqlQuery.getSubQuery(), sqlQuery.getMode(),
                        sqlQuery.getSource(), sqlQuery.getOwner(), sqlQuery.getOptions());
            }
        }else {
            return sqlQuery;
        }
    }
}
