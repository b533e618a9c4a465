package DraleNix;

/** Receives each row a sub-operation pushes. */
public interface ReadHandler {
    void fetchNext(OutputSink row) throws ApiException;
}
