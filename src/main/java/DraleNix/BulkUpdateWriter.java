package DraleNix;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

class BulkUpdateWriter extends BulkInsertWriter {
    private PreparedStatement insert;
    private int[] order;
    private BatchResult pending = new BatchResult();

    public BulkUpdateWriter(RealDbConnection connector, ConnectionLogger logger, int logLevel) {
        super(connector, logger, logLevel);
    }

    @Override
    public BatchResult execute(Chunk record, SqlQuery table, FieldMetadata[] fields, Integer[] mapping,
            BatchOptions options) throws Exception {
        insert = connector.getConnection().prepareStatement(super.buildSql(table, fields, mapping, options));
        try {
            return super.execute(record, table, fields, mapping, options);
        } finally {
            insert.close();
        }
    }

    @Override
    protected String buildSql(SqlQuery table, FieldMetadata[] cols, Integer[] positions, BatchOptions options)
            throws Exception {
        SqlDialect dialect = SqlDialect.forName("Sqlite");
        List<Integer> sets = new ArrayList<Integer>();
        List<Integer> keys = new ArrayList<Integer>();
        StringBuilder set = new StringBuilder();
        StringBuilder where = new StringBuilder();
        int arg = 0;
        for (int i = 0; i < positions.length; i++) {
            if (positions[i].intValue() == -1) {
                continue;
            }
            FieldMetadata col = cols[positions[i].intValue()];
            if (col.isPrimaryKey()) {
                keys.add(arg++);
                where.append(where.length() > 0 ? " AND " : "").append(dialect.quote(col.getColumnName())).append(" = ?");
            } else {
                sets.add(arg++);
                set.append(set.length() > 0 ? ", " : "").append(dialect.quote(col.getColumnName())).append(" = ?");
            }
        }
        if (keys.isEmpty() || sets.isEmpty()) {
            throw new Exception("Updating rows needs both key and non-key columns.");
        }
        sets.addAll(keys);
        order = sets.stream().mapToInt(Integer::intValue).toArray();
        return "UPDATE " + dialect.quoteTable(table) + " SET " + set + " WHERE " + where;
    }

    @Override
    protected BatchResult executeRow(PreparedStatement call, Object[] arg) throws java.sql.SQLException {
        for (int i = 0; i < order.length; i++) {
            call.setObject(i + 1, arg[order[i]]);
        }
        BatchResult result = new BatchResult();
        result.affectedCount = call.executeUpdate();
        if (result.affectedCount == 0) {
            for (int i = 0; i < arg.length; i++) {
                insert.setObject(i + 1, arg[i]);
            }
            result.affectedCount = insert.executeUpdate();
        }
        return result;
    }

    @Override
    protected void addBatchRow(PreparedStatement call, Object[] arg) throws Exception {
        pending.merge(executeRow(call, arg));
    }

    @Override
    protected BatchResult flushBatch(PreparedStatement call) throws Exception {
        BatchResult result = pending;
        pending = new BatchResult();
        return result;
    }
}
