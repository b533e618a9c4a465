package DraleNix;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class ResultSetWrapper implements ResultCursor {
    private final Statement statement;
    private final ResultSet resultSet;
    private final ConnectionRequest request;
    private final int maxRows;
    private final RealDbConnection owner;
    private FieldMetadata[] columns;
    private int rowCount;

    public ResultSetWrapper(Statement statement, ResultSet resultSet, ConnectionRequest request, int maxRows,
            RealDbConnection owner) {
        this.statement = statement;
        this.resultSet = resultSet;
        this.request = request;
        this.maxRows = maxRows;
        this.owner = owner;
    }

    public FieldMetadata[] getColumns() throws Exception {
        if (columns == null) {
            ResultSetMetaData meta = resultSet.getMetaData();
            columns = new FieldMetadata[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                List<String> props = new ArrayList<String>();
                props.add("SystemDataType");
                props.add(meta.getColumnTypeName(i + 1));
                String table = meta.getTableName(i + 1);
                columns[i] = new FieldMetadata(i, null, meta.getSchemaName(i + 1), table, table,
                        meta.getColumnName(i + 1), meta.getColumnLabel(i + 1), meta.getColumnType(i + 1), 0,
                        meta.getColumnDisplaySize(i + 1), meta.getPrecision(i + 1), meta.getScale(i + 1), false, false,
                        false, meta.isNullable(i + 1) != ResultSetMetaData.columnNoNulls, meta.isReadOnly(i + 1),
                        false, meta.isAutoIncrement(i + 1), null, null, props);
            }
        }
        return columns;
    }

    public boolean hasMoreRows() throws Exception {
        if (maxRows > 0 && rowCount >= maxRows) {
            return false;
        }
        boolean more = resultSet.next();
        if (more) {
            rowCount++;
        }
        return more;
    }

    public Object getValue(int index, int sqlType) throws Exception {
        Object value;
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                value = resultSet.getBoolean(index + 1);
                break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                value = resultSet.getInt(index + 1);
                break;
            case Types.BIGINT:
                value = resultSet.getLong(index + 1);
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                value = resultSet.getDouble(index + 1);
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
                value = resultSet.getBigDecimal(index + 1);
                break;
            case Types.VARCHAR:
                value = resultSet.getString(index + 1);
                break;
            case Types.TIMESTAMP:
                value = resultSet.getTimestamp(index + 1);
                break;
            case Types.DATE:
                value = resultSet.getDate(index + 1);
                break;
            default:
                value = resultSet.getObject(index + 1);
        }
        return resultSet.wasNull() ? null : value;
    }

    public Object getValueAt(int index) throws Exception {
        return resultSet.getObject(index + 1);
    }

    public void close() throws Exception {
        resultSet.close();
        statement.close();
    }
}
