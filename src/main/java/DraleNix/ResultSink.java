package DraleNix;

/** Receives each comparison of the WHERE clause StatementAnalyzer walks. */
public interface ResultSink {
    void accept(SinkHelper helper, Comparison comparison) throws Exception;
}
