/*
 * Declares the operations a connection implementation exposes. They cover lifecycle (open, reset,
 * shutdown), the handler and configuration, and settings such as options, attributes, properties,
 * schema, read-only mode, fetch size, timeout, row limit, holdability, batch size and debug. Event
 * logging, keyword lookup, entry renaming and reading or replacing the ConnectionState are also
 * part of it.
 */
package DraleNix;

public interface ConnectionApi {
    public void setHandler(ConnectionHandler handler);

    public String getName();

    public void open() throws Exception;

    public void reset();

    public void setSchema(String catalog, String schema, String entity) throws Exception;

    public void setOption(String option, String value) throws Exception;

    public void setAttribute(String attribute, Object value) throws Exception;

    public void clearWarnings();

    public boolean hasOption(String attribute);

    public void removeOption(String option) throws Exception;

    public LookupResult lookup(String keywords);

    public void setProperty(String property, String value, int mode) throws Exception;

    public void configure(String method, DsFactory callback);

    public void logEvent(int prio, String source, String event, String details);

    public void setReadOnly(boolean readOnly) throws Exception;

    public void setFetchSize(int fetchSize) throws Exception;

    public void removeAttribute(String attribute) throws Exception;

    public void setTimeout(int timeout) throws Exception;

    public void setMaxRows(int maxRows) throws Exception;

    public void setHoldability(int mode) throws Exception;

    public void setBatchSize(int batchSize) throws Exception;

    public void setDebug(boolean debug) throws Exception;

    public void setConfig(ConnectionConfig config) throws Exception;

    public void renameEntry(String oldName, String newName) throws Exception;

    /**
     * getState and setState let callers read and replace the ConnectionState object.
     */
    public ConnectionState getState();

    public void setState(ConnectionState state);

    public void shutdown();
}
