package DraleNix;

class RowByRowWriter extends BulkUpdateWriter {
    public RowByRowWriter(RealDbConnection connector, ConnectionLogger logger, int logLevel) {
        super(connector, logger, logLevel);
    }

    @Override
    public BatchResult execute(Chunk record, SqlQuery table, FieldMetadata[] fields, Integer[] mapping,
            BatchOptions options) throws Exception {
        BatchOptions single = options.clone();
        single.useBatch = false;
        return super.execute(record, table, fields, mapping, single);
    }
}
