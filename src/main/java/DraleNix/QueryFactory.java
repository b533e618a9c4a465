package DraleNix;

/**
 * Creates statements and query executors for a connection.
 */
public final class QueryFactory extends ConnectionRef {
    /**
     * Null until setSource is called; createCursor passes whatever is set at that moment.
     */
    private DataProvider source = null;
	
    /**
     * Initialize a new factory for the specified connection.
     *
     * @param url connection string
     */
    public QueryFactory(String url) {
        super(url);
    }

    public void setSource(DataProvider type) {
        source = type;
    }
    
    @Override
	public MetadataSource newStatement() {
		 // Each call returns a new instance.
		 return new DefaultMetadataSource();
	}

	@Override
	public DataProvider createCursor() {
		QueryDelegate delegate = new QueryDelegate(this, source);
		return new DelegatingQueryExecutor(this, delegate);
	}
	
	public DataProvider getSource() {
		return source;
	}
}
