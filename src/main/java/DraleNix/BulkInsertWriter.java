package DraleNix;

import java.sql.PreparedStatement;

class BulkInsertWriter extends AbstractBatchWriter {
    public BulkInsertWriter(RealDbConnection connector, ConnectionLogger logger, int logLevel) {
        super(connector, logger, logLevel);
    }

    @Override
    public BatchResult execute(Chunk record, SqlQuery table, FieldMetadata[] fields, Integer[] mapping,
            BatchOptions options) throws Exception {
        PreparedStatement call = prepare(table, fields, mapping, options);
        try {
            return executeBulk(call, record, fields, mapping, options);
        } finally {
            call.close();
        }
    }

    @Override
    protected String buildSql(SqlQuery table, FieldMetadata[] cols, Integer[] positions, BatchOptions options)
            throws Exception {
        ObjectList values = new ObjectList();
        for (int i = 0; i < positions.length; i++) {
            if (positions[i].intValue() != -1) {
                values.add(new ColumnNode(cols[positions[i].intValue()].getColumnName(), new LiteralValue("@p" + (i + 1))));
            }
        }
        SqlBuilder insert = new SqlBuilder(null);
        insert.setTable(table);
        insert.setColumns(values);
        return connector.renderQuery(insert);
    }
}
