package DraleNix;

public interface QueryListener {
    void onQuery(QueryInfo query) throws Exception;
}
