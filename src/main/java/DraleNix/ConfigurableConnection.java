/*
 * Serves an engine connection from a caller-supplied table of string properties. Names are
 * lower-cased on lookup and on insert, and the typed helpers parse values from that table with a
 * fallback. The client and server format settings are each cloned from the shared defaults on
 * first request, filled from those properties and then cached, so properties must be in place
 * before the first call to either getter. The logger comes from the host passed in at
 * construction, if any. Many other interface methods either throw with a "Not implemented" message
 * or return null or a caller default.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ConfigurableConnection implements EngineConnection {

    /**
     * Lookup table for every property read. The constructor replaces this initial empty table with
     * the caller's, so keys the caller stores must already be lower case for getPropertyValue to
     * find them.
     */
    private Hashtable properties = new Hashtable();
    /**
     * Host whose getState() supplies the logger; it may be null, and then getConnectionLogger
     * returns null.
     */
    private ConnectionHost settingsSource = null;
    /**
     * Null until the first getClientSettings call, then reused for every later call.
     */
    private FormatSettings clientSettings;
    /**
     * Same lazy cache for the server side, filled by getServerSettings.
     */
    private FormatSettings serverSettings;


    /**
     * The table is stored as given, not copied, so changes the caller later makes to it are seen
     * here, and setProperty writes into the caller's table.
     */
    public ConfigurableConnection(Hashtable properties, ConnectionHost settingsSource) {
        this.properties = properties;
        this.settingsSource = settingsSource;
    }

    @Override
    public String getUser() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    /**
     * Returns the keys in the table's enumeration order, which Hashtable does not define. Each key
     * is cast to String, so a non-String key raises ClassCastException, and keys come back exactly
     * as stored.
     */
    @Override
    public List<String> getPropertyNames() {
        List<String> propertyNames = new ArrayList<String>();
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements()) {
            propertyNames.add((String) keys.nextElement());
        }
        return propertyNames;
    }

    @Override
    public DataProvider getPrimarySession() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public DataProvider getSecondarySession() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public ColumnSet2 getConnectionInfo() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public AttributeHolder openSession(boolean tableValue) throws Exception {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public MetadataSource getTransport() {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Lower-cases the requested name before the lookup, so "DateStringFormat" reads the key
     * "datestringformat". A missing key yields null, and a null name throws NullPointerException
     * from toLowerCase.
     */
    @Override
    public String getPropertyValue(String name) {
        return (String) properties.get(name.toLowerCase());
    }

    /**
     * Stores under the lower-cased name only when that key is absent, so the first value wins:
     * setProperty("Foo","1") then setProperty("FOO","2") leaves "foo" mapped to "1". A null value
     * makes Hashtable.put throw NullPointerException, and settings already cached by the two
     * settings getters are not rebuilt.
     */
    @Override
    public void setProperty(String name, String value) throws Exception {
        if (!properties.containsKey(name.toLowerCase())) {
            properties.put(name.toLowerCase(), value);
        }
    }

    @Override
    public ProcedureInfo[] getProcedures() throws Exception {
        throw new Exception("Not implemented");
    }

    @Override
    public TableInfo[] getTables(String catalog) throws Exception {
        throw new Exception("Not implemented");
    }

    @Override
    public TableDescriptor[] getColumns(String catalog, String schema, String table) throws Exception {
        throw new Exception("Not implemented");
    }

    @Override
    public TableDescriptor[] getKeys(String catalog, String schema, String table) throws Exception {
        throw new Exception("Not implemented");
    }

    @Override
    public ColumnMeta[] getFieldMetadata(String catalog, String schema, String table) throws Exception {
        throw new Exception("Not implemented");
    }

    @Override
    public ParameterInfo[] getParameters(String catalog, String schema, String procedure) throws Exception {
        throw new Exception("Not implemented");
    }

    @Override
    public ViewInfo[] getViews(String catalog, String schema, String procedure) throws Exception {
        throw new Exception("Not implemented");
    }

    @Override
    public Object getOption(ConnectionOption connectionOption) {
        return null;
    }

    @Override
    public void addListener(RegistryEntry listener) {
    }

    @Override
    public Transaction createCopy(ConnectionRequest connectionRequest) {
        return null;
    }

    @Override
    public SchemaLoader getRepository() throws Exception {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public TypeMapper getRequestHeaders() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public LogWriter getResponseHandler() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public CacheManager getErrorInfo() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Object getService(Class serviceClass) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void logEvent(String eventName, int categoryId, String category, String message) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void connect() throws Exception {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void bindParameters(String what, String param1, String param2) throws Exception {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Hashtable<String, ColumnSet> collectResults(ConnectionRequest connectionRequest) throws Exception {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public ErrorState getCursor() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public int getStatus() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public ConnectionRef getConfig() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void validate() throws ApiException {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Statement2 getMetadata() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public List<String> listNames(String what) {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Defers to the host's state; without a host there is no logger to return.
     */
    @Override
    public ConnectionLogger getConnectionLogger() {
        if (settingsSource == null) {
            return null;
        }
        return settingsSource.getState();
    }

    /**
     * Lazily builds the client-side format settings from the connection properties.
     *
     * @return the cached client-side format settings
     */
    @Override
    public FormatSettings getClientSettings() {
        // The null check makes construction happen once; after that the same object comes back
        // even if properties have changed.
        if (clientSettings == null) {
            // Starts from a clone so the edits below never touch the shared DEFAULTS instance.
            clientSettings = FormatSettings.DEFAULTS.clone();
            clientSettings.setUseGmtForDates(getBooleanProperty("UseGMTForDates", false));
            // On the client side both the reports-GMT and the convert-to-GMT flags read the same
            // "convertdatetimetogmt" property, each defaulting to false.
            clientSettings.setReportsGmt(getBooleanProperty("convertdatetimetogmt", false));
            clientSettings.setConvertToGmt(getBooleanProperty("convertdatetimetogmt", false));
            // If resolving the "Current" zone throws, the exception is dropped and the zone
            // inherited from DEFAULTS is kept.
            try {
                clientSettings.setTimeZone(FormatSettings.timeZoneNamed("Current"));
            } catch (Exception ignored) {

            }

            // Each of the three formats takes its property when non-blank and otherwise its
            // built-in pattern; for example, an unset or blank DateStringFormat gives
            // "yyyy-MM-dd".
            String defVal = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
            String prop = getPropertyValue("DateTimeStringFormat");
            if (StringUtil.isBlank(prop)) {
                prop = defVal;
            }
            clientSettings.setDateTimeFormat(prop);
            defVal = "yyyy-MM-dd";
            prop = getPropertyValue("DateStringFormat");
            if (StringUtil.isBlank(prop)) {
                prop = defVal;
            }
            clientSettings.setDateFormat(prop);
            defVal = "HH:mm:ss.fff";
            prop = getPropertyValue("TimeStringFormat");
            if (StringUtil.isBlank(prop)) {
                prop = defVal;
            }
            clientSettings.setTimeFormat(prop);
            // The client side gets an empty list of preferred date formats instead of reading the
            // PreferredDateFormats property as the server side does.
            clientSettings.setPreferredDateFormats((new String[0]));
            clientSettings.setSide(FormatSettings.Side.Client);
            clientSettings.setBooleanAsBit(Boolean.valueOf(getBooleanProperty("BooleanAsBit", false)));
        }
        return clientSettings;
    }

    /**
     * Lazily builds the server-side format settings from the connection properties.
     *
     * @return the cached server-side format settings
     */
    @Override
    public FormatSettings getServerSettings() {
        // Built once like the client settings and returned unchanged on later calls.
        if (serverSettings == null) {
            serverSettings = FormatSettings.DEFAULTS.clone();
            serverSettings.setUseGmtForDates(getBooleanProperty("UseGMTForDates", false));
            serverSettings.setConvertToGmt(getBooleanProperty("convertdatetimetogmt", false));
            // Unlike the client side, this flag reads its own ReportsGMTTime property and defaults
            // to true.
            serverSettings.setReportsGmt(getBooleanProperty("ReportsGMTTime", true));
            // Wraps the raw PreferredDateFormats value in a one-element array; when the property
            // is unset, that single element is null.
            serverSettings.setPreferredDateFormats(new String[]{getPropertyValue("PreferredDateFormats")});
            // A non-blank SourceDatetimeStringFormat overrides the date-time pattern. The date
            // pattern below is always "yyyy-MM-dd", and no time pattern is set on this side.
            if (!StringUtil.isBlank(getPropertyValue("SourceDatetimeStringFormat"))) {
                serverSettings.setDateTimeFormat(getPropertyValue("SourceDatetimeStringFormat"));
            } else {
                serverSettings.setDateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
            }
            serverSettings.setDateFormat("yyyy-MM-dd");
            serverSettings.setInvalidDatesAsNull(getBooleanProperty("replaceinvaliddateswithnull", false));
            serverSettings.setInvalidTypesAsNull(getBooleanProperty("ReplaceInvalidTypesWithNull", false));
            serverSettings.setSide(FormatSettings.Side.Server);
            // The timestamp scale falls back to 3 through getIntProperty when
            // defaulttimestampscale cannot be used.
            serverSettings.setTimestampScale(getIntProperty("defaulttimestampscale", 3));
            serverSettings.setEmptyDateValue(StringUtil.orDefault(getPropertyValue("EmptyDateValue"), null));
        }
        return serverSettings;
    }

    /**
     * Any exception from StringUtil.parseBoolean is caught and replaced by defaultValue, so a bad
     * property value never propagates into the settings getters above.
     */
    @Override
    public boolean getBooleanProperty(String propertyName, boolean defaultValue) {
        try {
            return StringUtil.parseBoolean(getPropertyValue(propertyName), defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same pattern for integers: a parse that throws gives defaultValue, which getServerSettings
     * relies on with a default of 3.
     */
    @Override
    public int getIntProperty(String propertyName, int defaultValue) {
        try {
            return StringUtil.parseInt(getPropertyValue(propertyName), defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public Object getParameter(ConnectionOption option) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public String getStringParameter(ConnectionOption option, String defaultValue) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public String[] getStringArrayParameter(ConnectionOption option, String[] defaultValues) {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Ignores the option and returns the caller's default, so every boolean parameter reads as
     * whatever the caller passed.
     */
    @Override
    public boolean getBooleanParameter(ConnectionOption option, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public int getIntParameter(ConnectionOption option, int defaultValue) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean hasProperty(String name) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public String getHost() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Driver getFunctionTable() {
        return null;
    }

    @Override
    public void setIntProperty(String propertyName, int value) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void handleError(Exception e, int code) {
        throw new RuntimeException("Not implemented");
    }

}
