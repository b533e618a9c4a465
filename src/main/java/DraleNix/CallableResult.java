package DraleNix;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CallableResult implements ResultCursor {
    private final CallableStatement statement;
    private final ParameterList parameters;
    private final RealDbConnection owner;
    private ResultCursor rows;

    public CallableResult(CallableStatement statement, ParameterList parameters, RealDbConnection owner) {
        this.statement = statement;
        this.parameters = parameters;
        this.owner = owner;
    }

    private ResultCursor rows() throws Exception {
        if (rows == null) {
            ResultSet rs = statement.execute() ? statement.getResultSet() : null;
            List<FieldMetadata> columns = new ArrayList<FieldMetadata>();
            List<Object> values = new ArrayList<Object>();
            for (int i = 0; parameters != null && i < parameters.size(); i++) {
                DataParameter p = parameters.get(i);
                if (p.getDirection() != DataParameter.PARAM_IN) {
                    p.setValue(statement.getObject(i + 1));
                    columns.add(new FieldMetadata(null, null, null, p.getName(), p.getName(), p.getSqlType(), 0));
                    values.add(p.getValue());
                }
            }
            if (rs != null) {
                rows = new ResultSetWrapper(statement, rs, null, -1, owner);
            } else if (!columns.isEmpty()) {
                MemoryResultTable table = new MemoryResultTable(columns.toArray(new FieldMetadata[0]));
                table.addRow(values.toArray());
                rows = table;
            } else {
                rows = new UpdateResult(statement.getUpdateCount(), null);
            }
        }
        return rows;
    }

    public FieldMetadata[] getColumns() throws Exception {
        return rows().getColumns();
    }

    public boolean hasMoreRows() throws Exception {
        return rows().hasMoreRows();
    }

    public Object getValue(int index, int sqlType) throws Exception {
        return rows().getValue(index, sqlType);
    }

    public Object getValueAt(int index) throws Exception {
        return rows().getValueAt(index);
    }

    public void close() throws Exception {
        statement.close();
    }
}
