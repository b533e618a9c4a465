package DraleNix;

/** Hands every call of a connection on to its data provider as it is. */
public class QueryDelegate extends DelegatingQueryExecutor {
    public QueryDelegate(ConnectionRef connection, DataProvider source) {
        super(connection, source);
    }

    @Override
    public ResultCursor execute(Context context, ParameterList parameters, int options) throws Exception {
        return delegate == null ? null : delegate.execute(context, parameters, options);
    }
}
