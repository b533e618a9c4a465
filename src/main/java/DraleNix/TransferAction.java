package DraleNix;

public interface TransferAction extends TransferManager {
    BatchResult execute(ResultCursor source, SqlQuery table, TransferOptions options) throws Exception;

    default BatchResult transfer(ResultCursor source, SqlQuery table, TransferOptions options) throws Exception {
        return execute(source, table, options);
    }
}
