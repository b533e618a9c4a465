package DraleNix;

public interface TransferManager {
    BatchResult transfer(ResultCursor source, SqlQuery table, TransferOptions options) throws Exception;
}
