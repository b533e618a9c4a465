package DraleNix;

public interface BatchHandler {
    void addBatch(QueryInfo query) throws Exception;

    void addBatch(QueryInfo query, ParameterList parameters) throws Exception;

    void clearBatch() throws Exception;

    int[] executeBatch() throws Exception;

    int getBatchResult(int index);

    Exception getErrorAt(int index);

    int getBatchCount();
}
