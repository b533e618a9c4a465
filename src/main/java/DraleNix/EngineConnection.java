package DraleNix;

import java.util.Hashtable;

public interface EngineConnection extends SessionBase, ConnectionHost {
	public DataProvider getPrimarySession();
	public DataProvider getSecondarySession();
	public ColumnSet2 getConnectionInfo();
	public AttributeHolder openSession(boolean insertMode) throws Exception;
	public MetadataSource getTransport();
	@Override
	public String getPropertyValue(String propertyName);
	public boolean getBooleanProperty(String propertyName,boolean defaultValue);
	public int getIntProperty(String propertyName,int defaultValue);
	public Object getParameter(ConnectionOption Option);
	public String getStringParameter(ConnectionOption Option,String defaultValue);
	public String[] getStringArrayParameter(ConnectionOption Option,String[] defaultValue);
	public boolean getBooleanParameter(ConnectionOption option,boolean defaultValue);
	public int getIntParameter(ConnectionOption option,int defaultValue);
	public boolean hasProperty(String propertyName);
	public String getHost();
	public Driver getFunctionTable();
	public FormatSettings getClientSettings();
	public FormatSettings getServerSettings(); 
	@Override
	public Transaction createCopy(ConnectionRequest request);
	public SchemaLoader getRepository() throws Exception;
	public TypeMapper getRequestHeaders();
	public LogWriter getResponseHandler();
	public CacheManager getErrorInfo();
	public Object getService(Class service);
	public void logEvent(String eventName,int categoryId,String category,String message);
	public void connect() throws Exception;
	public void bindParameters(String c,String f,String fm) throws Exception;
	public Hashtable<String,ColumnSet> collectResults(ConnectionRequest request) throws Exception;
	public ErrorState getCursor();
	public int getStatus();
	public ConnectionRef getConfig();
	public void validate() throws ApiException;
	public Statement2 getMetadata();
	public java.util.List<String> listNames(String sid);
}
