package DraleNix;

import java.sql.PreparedStatement;

class BulkMergeWriter extends BulkInsertWriter {
    public BulkMergeWriter(RealDbConnection connector, ConnectionLogger logger, int logLevel) {
        super(connector, logger, logLevel);
    }

    @Override
    public BatchResult execute(Chunk record, SqlQuery table, FieldMetadata[] fields, Integer[] mapping,
            BatchOptions options) throws Exception {
        PreparedStatement call = connector.prepareUpsert(table, ColumnUtils.buildColumnMap(fields, mapping));
        try {
            return executeBulk(call, record, fields, mapping, options);
        } finally {
            call.close();
        }
    }

    @Override
    protected void addBatchRow(PreparedStatement call, Object[] arg) throws Exception {
        connector.setUpsertParameters(call, arg);
        call.addBatch();
    }

    @Override
    protected BatchResult executeRow(PreparedStatement call, Object[] arg) throws java.sql.SQLException {
        try {
            connector.setUpsertParameters(call, arg);
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.sql.SQLException(e.getMessage(), e);
        }
        BatchResult result = new BatchResult();
        result.affectedCount = call.executeUpdate();
        return result;
    }
}
