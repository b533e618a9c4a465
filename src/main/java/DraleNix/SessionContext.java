package DraleNix;

/**
 * Specifies information about the current session.
 */
public interface SessionContext {
	/**
     * Returns the current connection string.
     * @return {@code String} connection string.
     */
	public String getUrl();
	
    /**
     * Returns the instance of the current configuration.
     * @return {@code Configuration} current configuration instance.
     */
    public Configuration getConfig();

    /**
     * Returns the instance of current connection properties.
     * @return {@code ConnectionProperties} connection properties
     */
    public ConnectionProperties getProperties();

    /**
     * Returns the logger for the instance of the connection.
     * @return {@code SessionLogger} logger instance
     */
    public SessionLogger getLogger();

    /**
   	 * Returns the name of the driver.
   	 * @return {@code java.lang.String}
     */
    public String getDriverName();
    
    /**
     * Indicates if the connection has read-only privileges.
     * @return {@code true} if the connection is read-only, {@code false} otherwise
     */
    public boolean isReadOnly();

    /**
     * Indicates if the specified connection option has been specified.
     * @param name of the option
     * @return {@code true} if the option has been specified is set,
     *         else {@code false}.
     */
    public boolean hasOption(String name);

    /**
     * Returns the specified connection option value.
     * @param name of the option
     * @return {@code String} option value
     */
    public String getOption(String name);

    /**
     * Returns the value of the specified attribute.
     * @param name of the attribute
     * @return {@code Object} attribute value
     */
    public Object getAttribute(String name);

    /**
     * Sets the attribute on the SessionContext.
     * @param name of the attribute
     * @param value of the attribute
     */
    public void setAttribute(String name, Object value);

    /**
     * Returns the HttpRequest associated with this session.
     */
    public HttpRequest getRequest();
}
