package DraleNix;

public interface Context {
    QueryRequest getRequest();

    void close() throws Exception;
}
